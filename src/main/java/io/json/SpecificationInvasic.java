package io.json;

import com.google.inject.Inject;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.start.Constant;

import preprocessing.ArchitectureAttributeSetter;

/**
 * Creates an OpenDSE {@link Specification} from a JSON spec file.
 */
public class SpecificationInvasic implements SpecificationWrapper {

	/**
	 * The wrapped specification.
	 */
	protected final Specification spec;
	
	/**
	 * Sets the attributes of the bubble NoC in the architecture.
	 */
	protected final ArchitectureAttributeSetter attrSetter;

	/**
	 * Creates an {@link SpecificationInvasic} from the given JSON file.
	 * 
	 * @param filePath
	 *            The path to the JSON-file describing the resources and tasks.
	 * @param attrSetter
	 *            The setter for the architecture attributes.
	 */
	@Inject
	public SpecificationInvasic(@Constant(namespace = SpecificationInvasic.class, value = "filePath") final String filePath, ArchitectureAttributeSetter attrSetter) {
		this.attrSetter = attrSetter;
		// attrSetter must be assigned before this call, because generateSpecification uses it. A
		// subclass override of that method runs before the subclass's own fields are set.
		spec = generateSpecification(filePath);
	}

	@Override
	public Specification getSpecification() {
		return spec;
	}

	/**
	 * The order matters. Mappings need the finished application and architecture for their id
	 * lookups. Each unit conversion runs exactly once, right after its part is built, because a
	 * second run would scale the values again. The bubble NoC setter runs after the architecture
	 * conversion, so it sees converted values.
	 */
	protected Specification generateSpecification(final String filePath) {
		// read the spec from the file
		GsonSpec gsonSpec = JsonReader.readJsonSpecFile(filePath);
		
		// read the application from the parsed spec
		Application<Task, Dependency> appl = JsonApplicationGenerator.generateApplication(gsonSpec);
		// change the units of the application attributes
		InvasiveUnitAdapter.updateApplicationAttributesUnits(appl);
		
		// read the architecture from the parsed spec
		Architecture<Resource, Link> arch = JsonArchitectureGenerator.generateArchitecture(gsonSpec);
		// change the units from Mbit/s to Bit/s
		InvasiveUnitAdapter.updateArchitectureAttributesUnits(arch);
		// set the attributes of the bubble NoC
		attrSetter.setArchitectureAttributes_BubbleNoC(arch);
		
		// read the mapping from the parsed spec
		Mappings<Task, Resource> mappings = JsonMappingsGenerator.generateMappings(gsonSpec, arch, appl);
		// change the units of the mapping attributes
		InvasiveUnitAdapter.updateMappingsAttributeUnits(mappings);
		
		return new Specification(appl, arch, mappings);
	}
}
