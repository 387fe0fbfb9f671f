/*
 * Marker interface that tags the binding-related variables; it declares no members.
 */
package encoding.requirementBased.variables;

public interface BindingVariable {

}
