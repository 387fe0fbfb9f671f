package io;

import com.google.inject.Inject;

import io.json.GsonSpec;
import io.json.InvasiveUnitAdapter;
import io.json.JsonApplicationGenerator;
import io.json.JsonMappingsGenerator;
import io.json.JsonReader;
import io.json.SpecificationInvasic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.start.Constant;

import preprocessing.ArchitectureAttributeSetter;
import preprocessing.SpecificationAdapter_10nmTechnology;
import preprocessing.X10UnitAdapter;

import properties.ImplementationPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;

/**
 * Creates an OpenDSE {@link Specification} of a mesh NoC architecture given by
 * an {@link ArchitectureProvider}, with the application and the type-based
 * mappings from the JSON spec file.
 */
public class SpecificationX10 implements SpecificationWrapper {

	/**
	 * The wrapped specification.
	 */
	protected final Specification spec;

	/**
	 * Creates the specification.
	 * 
	 * @param architectureProvider
	 *            provides the architecture
	 * @param attrSetter
	 *            sets the attributes of the mesh NoC
	 * @param filePath
	 *            the JSON-file describing the application and the mappings per
	 *            processor type
	 * @param powerConstraintsFilePath
	 *            the file with the safe power density profile
	 * @param addPowerDensityProfiles
	 *            whether the safe power density profile is added
	 * @param adaptTechnologyNode
	 *            whether the attributes are adapted to the 10 nm technology
	 */
	@Inject
	public SpecificationX10(ArchitectureProvider architectureProvider, ArchitectureAttributeSetter attrSetter,
			@Constant(namespace = SpecificationInvasic.class, value = "filePath") String filePath,
			@Constant(namespace = SpecificationX10.class, value = "powerConstraintsFilePath") String powerConstraintsFilePath,
			@Constant(namespace = SpecificationX10.class, value = "addPowerDensityProfiles") boolean addPowerDensityProfiles,
			@Constant(namespace = SpecificationX10.class, value = "adaptTechnologyNode") boolean adaptTechnologyNode) {
		Architecture<Resource, Link> arch = architectureProvider.getArchitecture();
		// change the units from MHz to Hz and from KB to bit
		X10UnitAdapter.updateArchitectureAttributesUnits(arch);
		// set the attributes of the mesh NoC
		attrSetter.setArchitectureAttributes_MeshNoC(arch);

		GsonSpec gsonSpec = JsonReader.readJsonSpecFile(filePath);
		Application<Task, Dependency> appl = JsonApplicationGenerator.generateApplication(gsonSpec);
		InvasiveUnitAdapter.updateApplicationAttributesUnits(appl);

		// fake processors have no router, so no task is mapped onto them
		Mappings<Task, Resource> mappings = new Mappings<>();
		for (Mapping<Task, Resource> mapping : JsonMappingsGenerator.generateMappingsBasedOnType(gsonSpec, arch, appl)) {
			if (!ProcessorInvasicPropertyService.isFake(mapping.getTarget())) {
				mappings.add(mapping);
			}
		}
		InvasiveUnitAdapter.updateMappingsAttributeUnits(mappings);

		if (adaptTechnologyNode) {
			SpecificationAdapter_10nmTechnology.setArchitectureAttributes(arch);
			SpecificationAdapter_10nmTechnology.adaptApplicationAttributes(appl);
			SpecificationAdapter_10nmTechnology.adaptMappingAttributes(mappings);
		}

		spec = new Specification(appl, arch, mappings);
		if (addPowerDensityProfiles) {
			ImplementationPropertyService.setSafePowerDensityProfile(spec, readPowerConstraints(powerConstraintsFilePath));
		}
	}

	@Override
	public Specification getSpecification() {
		return spec;
	}

	/**
	 * Reads the safe power density profile: a header line naming the processor
	 * types of the columns followed by the density column, then one line per
	 * utilization class with the number of utilized cores of each type and the
	 * safe power density in W/m^2. The classes are keyed by their number of
	 * utilized cores.
	 * 
	 * @param filePath
	 *            the file with the profile
	 */
	protected static Map<Integer, List<CoreUtilizationClass>> readPowerConstraints(String filePath) {
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(filePath));
		} catch (IOException ioExc) {
			throw new IllegalArgumentException("IO Exception \n" + ioExc.getMessage());
		}
		String[] header = lines.get(0).trim().split("\\s+");
		Map<Integer, List<CoreUtilizationClass>> result = new HashMap<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank()) {
				continue;
			}
			String[] values = line.trim().split("\\s+");
			Map<ProcessorTypes, Integer> procType_utilizedCores_map = new HashMap<>();
			for (int i = 0; i < header.length - 1; i++) {
				procType_utilizedCores_map.put(ProcessorTypes.readString(header[i]), Integer.parseInt(values[i]));
			}
			CoreUtilizationClass utilClass = new CoreUtilizationClass(procType_utilizedCores_map, Double.parseDouble(values[header.length - 1]));
			result.computeIfAbsent(utilClass.getNumUtilizedCores(), k -> new ArrayList<>()).add(utilClass);
		}
		return result;
	}
}
