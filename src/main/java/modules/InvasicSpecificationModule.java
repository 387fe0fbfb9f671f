/*
 * Selects how the specification is read and which architecture source and encodings the
 * exploration uses, driven by properties set from the XML config file. config() maps the chosen
 * SpecType to one SpecificationWrapper implementation bound as a singleton. For the non-E3 types
 * it also binds an ArchitectureProvider and two SpecificationX10 flags. It records the routing
 * style in the static useNocBubble. If requirement-based exploration is on, the implementation
 * encoding and interpreter are replaced too. The annotated fields are exposed as named constants
 * that the bound classes can inject.
 */
package modules;

import encoding.RequirementEncoding;
import encoding.RequirementEncoding.RequirementEncodingType;

import interpreter.RequirementInterpreter;

import io.ArchitectureProvider;
import io.ArchitectureReaderInvadeSim;
import io.KitArchMultiCoreTile;
import io.KitArchSingleCoreTile;
import io.SpecificationX10;
import io.json.SpecificationInvasic;

import net.sf.opendse.optimization.SpecificationWrapper;
import net.sf.opendse.optimization.encoding.ImplementationEncoding;
import net.sf.opendse.optimization.encoding.Interpreter;
import net.sf.opendse.optimization.io.IOModule;

import org.opt4j.core.config.annotations.File;
import org.opt4j.core.config.annotations.Order;
import org.opt4j.core.config.annotations.Required;
import org.opt4j.core.start.Constant;

import preprocessing.ArchitectureAttributeSetter;

/**
 * Specification module.
 * This module can be configured over the XML config file. it is the central configuration place for the specification settings.
 *
 */
public class InvasicSpecificationModule extends IOModule {
	
	/**
	 * Each value selects one branch in config(); the two Kit_Arch types share a branch and differ
	 * only in the architecture provider.
	 */
	public static enum SpecType {E3_spec, X10_spec, Kit_Arch_Single, Kit_Arch_Multi};
	
	// global variable to indicate whether noc "bubble" based routing should be used
	public static boolean useNocBubble = false;
	
	/**
	 * Static, so its value is shared by every instance and read by other modules; the annotation
	 * publishes it as a constant in this class's namespace.
	 */
	@Constant(value = "requirementBasedExploration", namespace = InvasicSpecificationModule.class)
	public static boolean requirementBasedExploration = false;
	/**
	 * Only relevant when requirementBasedExploration is TRUE; clusterBased is used if nothing else
	 * is configured.
	 */
	@Required(property = "requirementBasedExploration", elements = { "TRUE" })
	@Constant(value = "requirementEncodingType", namespace = RequirementEncoding.class)
	protected RequirementEncodingType requirementEncodingType = RequirementEncodingType.clusterBased;

	/**
	 * Published under the namespace of ArchitectureAttributeSetter, so that class, not this
	 * module, consumes the value.
	 */
	@Constant(value = "maximal slot number links", namespace = ArchitectureAttributeSetter.class)
	public int maxSlotNumberLink = 10;
	@Order(1)
	public SpecType specType = SpecType.E3_spec;
	

	@Order(2)
	@Constant(namespace = SpecificationInvasic.class, value = "filePath")
	@File
	protected String filePathE3 = "./inputFiles/networking.json";
	@Order(3)
	@Required(property = "specType", elements = "X10_spec")
	@Constant(namespace = SpecificationX10.class, value = "architectureFilePath")
	@File
	protected String filePathX10architecture = "";
	/**
	 * Shown only for the Kit_Arch types, although its constant lives in the SpecificationX10
	 * namespace, because those types read their input through SpecificationX10.
	 */
	@Order(4)
	@Required(property = "specType", elements = { "Kit_Arch_Single", "Kit_Arch_Multi" })
	@Constant(namespace = SpecificationX10.class, value = "powerConstraintsFilePath")
	@File
	protected String filePathPowerConstraints = "./inputFiles/powerConstraints.txt";
	
	

	@Override
	protected void config() {
		// apply the provided specification mode
		
		if (specType.equals(SpecType.E3_spec)) {
			// Set as a side effect of configuration, so code reading useNocBubble sees the right
			// value only after this config() has run.
			useNocBubble = true;
			bind(SpecificationWrapper.class).to(SpecificationInvasic.class).in(SINGLETON);
			
			
		}else if(specType.equals(SpecType.X10_spec)){
			useNocBubble = false;
			bind(SpecificationWrapper.class).to(SpecificationX10.class).in(SINGLETON);
			bind(ArchitectureProvider.class).to(ArchitectureReaderInvadeSim.class);
			
			// X10 input leaves power density profiles and technology node adaptation off; the
			// Kit_Arch branch turns both on.
			bindConstant("addPowerDensityProfiles",SpecificationX10.class).to(false);
			bindConstant("adaptTechnologyNode",SpecificationX10.class).to(false);
			
		}else if(specType.equals(SpecType.Kit_Arch_Single) || specType.equals(SpecType.Kit_Arch_Multi)){
			useNocBubble = false;
			//input is the same as X10 specification
			bind(SpecificationWrapper.class).to(SpecificationX10.class).in(SINGLETON);
			if (specType.equals(SpecType.Kit_Arch_Single)) {				
				bind(ArchitectureProvider.class).to(KitArchSingleCoreTile.class);
			} else {
				bind(ArchitectureProvider.class).to(KitArchMultiCoreTile.class);
			}
			
			bindConstant("addPowerDensityProfiles",SpecificationX10.class).to(true);
			bindConstant("adaptTechnologyNode",SpecificationX10.class).to(true);

		} else{
			throw new IllegalArgumentException("Not yet implemented");
		}
		
		// Checked after the spec branch, so it combines with any spec type; when false, the
		// library's default encoding and interpreter stay in place.
		if (requirementBasedExploration) {
			bind(ImplementationEncoding.class).to(RequirementEncoding.class);
			bind(Interpreter.class).to(RequirementInterpreter.class);
		}
	}
	
	public int getMaxSlotNumberLink() {
		return maxSlotNumberLink;
	}

	public void setMaxSlotNumberLink(int maxSlotNumberLink) {
		this.maxSlotNumberLink = maxSlotNumberLink;
	}

	public SpecType getSpecType() {
		return specType;
	}

	public void setSpecType(SpecType specType) {
		this.specType = specType;
	}

	
	public String getFilePathE3() {
		return filePathE3;
	}

	public void setFilePathE3(String filePathE3) {
		this.filePathE3 = filePathE3;
	}

	public String getFilePathX10architecture() {
		return filePathX10architecture;
	}

	public void setFilePathX10architecture(String filePathX10architecture) {
		this.filePathX10architecture = filePathX10architecture;
	}

	public boolean isRequirementBasedExploration() {
		return requirementBasedExploration;
	}

	public void setRequirementBasedExploration(boolean requirementBasedExploration) {
		// set at once: the evaluator modules read it in their config()
		InvasicSpecificationModule.requirementBasedExploration = requirementBasedExploration;
	}

	public RequirementEncodingType getRequirementEncodingType() {
		return requirementEncodingType;
	}

	public void setRequirementEncodingType(RequirementEncodingType requirementEncodingType) {
		this.requirementEncodingType = requirementEncodingType;
	}

	public String getFilePathPowerConstraints() {
		return filePathPowerConstraints;
	}

	public void setFilePathPowerConstraints(String filePathPowerConstraints) {
		this.filePathPowerConstraints = filePathPowerConstraints;
	}
	

}
