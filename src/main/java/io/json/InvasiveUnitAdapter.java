package io.json;

import java.util.Iterator;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import properties.CommunicationInvasicPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.TaskInvasicPropertyService;

/**
 * Updates an OpenDSE {@link Specification} from the invasic units to our
 * internal units. 
 */
public class InvasiveUnitAdapter {

	// mapping
	private static final String Mapping_ContextSize = "CODE_BITS";
	/**
	 * Some keys come from the property services' XML strings, so renaming those enum entries
	 * changes which keys are accepted here. TASK_Period and MESSAGE_Period resolve to the same
	 * string.
	 */
	private static final String Mapping_Power = MappingInvasicPropertyService.MappingAttributes.MaxPower.getXmlString();
	private static final String Mapping_PreemptionTime = "PREEMPTION_TIME";
	private static final String Mapping_WCET = MappingInvasicPropertyService.MappingAttributes.WCET.getXmlString();
	private static final String Mapping_Id = "id";
	private static final String Mapping_Source = "source";
	private static final String Mapping_Target = "target";

	// task
	private static final String TASK_ArrivalUpperCurve = "ARRIVALUPPERCURVE";
	private static final String TASK_Name = "NAME";
	private static final String TASK_Pcurve = "PCURVE";
	private static final String TASK_Period = TaskInvasicPropertyService.TaskAttributes.Period.getXmlString();
	private static final String TASK_Priority = "PRIORITY";
	private static final String TASK_ResourceType = "RESOURCETYPE";
	private static final String TASK_Id = "id";

	// communication
	private static final String MESSAGE_Critical = "CRITICAL";
	private static final String MESSAGE_FrType = "FRTYPE";
	private static final String MESSAGE_Name = "NAME";
	private static final String MESSAGE_PayLoad = CommunicationInvasicPropertyService.CommunicationAttributes.Payload.getXmlString();
	private static final String MESSAGE_Period = TaskInvasicPropertyService.TaskAttributes.Period.getXmlString();
	private static final String MESSAGE_Priority = "PRIORITY";
	private static final String MESSAGE_Id = "id";

	// resource
	private static final String Resource_Id = "id";
	private static final String Resource_busID = ResourceInvasicPropertyService.InvasicAttributes.BusId.getXmlString();
	private static final String Resource_routerID = ResourceInvasicPropertyService.InvasicAttributes.RouterId.getXmlString();

	// processor
	private static final String PROCESSOR_Cost = "COST";
	private static final String PROCESSOR_Faulty = "FAULTY";
	private static final String PROCESSOR_FrequencyFactor = "FREQUENCYFACTOR";
	private static final String PROCESSOR_Load = "LOAD";
	private static final String PROCESSOR_MaxEnergy = "MAXENERGY";
	private static final String PROCESSOR_MinEnergy = "MINENERGY";
	private static final String PROCESSOR_MinCycleDuration = "MIN_CYCLE_DURATION";
	private static final String PROCESSOR_Name = "NAME";
	private static final String PROCESSOR_Processor = "PROCESSOR";
	private static final String PROCESSOR_Time = "TIME";
	private static final String PROCESSOR_Type = "TYPE";
	private static final String PROCESSOR_X = "XCOORDINATEMESH";
	private static final String PROCESSOR_Y = "YCOORDINATEMESH";
	private static final String PROCESSOR_Id = "id";

	// noc
	private static final String NocBubble = "Noc Bubble";
	private static final String NOC_Id = "id";
	private static final String NOC_BandWidth = "BANDWIDTH";
	private static final String NOC_Cost = "COST";
	private static final String NOC_Load = "LOAD";
	private static final String NOC_MaxEnergy = "MAXENERGY";
	private static final String NOC_MinEnergy = "MINENERGY";
	private static final String NOC_Name = "NAME";

	/**
	 * Changes the units of the mapping attributes from Invasic XML file to the
	 * internal units. I.e.
	 * <ul>
	 * <li> for "PREEMPTION_TIME" and "WCET" attributes the units are taken from ns to ms. </li>
	 * <li> for "CODE_BITS" attribute does nothing. </li>
	 * </ul>
	 * 
	 * @param mappings
	 *            The mappings of the {@link Specification}
	 */
	public static void updateMappingsAttributeUnits(Mappings<Task, Resource> mappings) {
		// Every attribute key must be known, or an IllegalArgumentException is thrown. Mappings
		// visited before that point keep their converted values. Each value is divided on every
		// call, so running this twice scales it by 1E-12.
		for (Iterator<Mapping<Task, Resource>> i = mappings.iterator(); i.hasNext();) {
			Mapping<Task, Resource> m = i.next();
			for (String key : m.getAttributeNames()) {

				// The structural keys are skipped first so that they never reach the throwing else
				// branch.
				if (key.equals(Mapping_Id))
					continue;
				if (key.equals(Mapping_Source))
					continue;
				if (key.equals(Mapping_Target))
					continue;

				// known attributes without unit conversion are left unchanged
				if (key.equals(Mapping_ContextSize)) {
				} else if (key.equals(Mapping_Power)) {
				} else if (key.equals(Mapping_PreemptionTime)) {
					// The value must be a String that holds a number. Otherwise the cast throws
					// ClassCastException or parseDouble throws NumberFormatException. For example,
					// "2500000" ns becomes "2.5" ms.
					double val = Double.parseDouble((String) m.getAttribute(key));
					val /= 1E6;
					// The value is stored back as a String. Double.toString switches to exponent
					// form outside 1E-3 to 1E7, so 1000 ns is stored as "1.0E-3".
					m.setAttribute(key, Double.toString(val));
				} else if (key.equals(Mapping_WCET)) {
					double val = Double.parseDouble((String) m.getAttribute(key));
					val /= 1E6;
					m.setAttribute(key, Double.toString(val));
				} else {
					throw new IllegalArgumentException("mapping attribute " + key
							+ " is not defined in InvasiveUnitAdapter");
				}
			}
		}
	}

	/**
	 * Changes the units of the application attributes from Invasic XML file to
	 * the internal units. I.e.
	 * <ul>
	 * <li> for process tasks, the period attribute is divided by 1E6, the other known attributes are left unchanged </li>
	 * <li> for communication tasks, the payload attribute is multiplied by 1000 and the period attribute is divided by 1E6, the other known attributes are left unchanged </li>
	 * </ul>
	 * 
	 * @param application
	 *            The application of the {@link Specification}.
	 */
	public static void updateApplicationAttributesUnits(Application<Task, Dependency> application) {

		// The process and communication branches are separate checks, so a task that is neither
		// keeps its attributes unchecked and unconverted.
		for (Iterator<Task> i = application.iterator(); i.hasNext();) {
			Task t = i.next();

			if (TaskPropertyService.isProcess(t)) {
				for (String key : t.getAttributeNames()) {

					// known attributes without unit conversion are left unchanged
					if (key.equals(TASK_ArrivalUpperCurve)) {
					} else if (key.equals(TASK_Name)) {
					} else if (key.equals(TASK_Pcurve)) {
					} else if (key.equals(TASK_Priority)) {
					} else if (key.equals(TASK_ResourceType)) {
					} else if (key.equals(TASK_Id)) {
						// this is ID
					} else if (key.equals(TASK_Period)) {
						// For example, a period of "10000000" becomes "10.0".
						double val = Double.parseDouble((String) t.getAttribute(key));
						val /= 1E6;
						t.setAttribute(key, Double.toString(val));
					} else {
						throw new IllegalArgumentException("process attribute " + key
								+ " is not defined in InvasiveUnitAdapter");

					}
				}
			}

			if (TaskPropertyService.isCommunication(t)) {
				for (String key : t.getAttributeNames()) {
					// known attributes without unit conversion are left unchanged
					if (key.equals(MESSAGE_Critical)) {
					} else if (key.equals(MESSAGE_FrType)) {
					} else if (key.equals(MESSAGE_Name)) {
					} else if (key.equals(MESSAGE_Priority)) {
					} else if (key.equals(MESSAGE_Id)) {
						// this is ID
					} else if (key.equals(MESSAGE_PayLoad)) {
						double val = Double.parseDouble((String) t.getAttribute(key));
						// For example, a payload of "4" becomes "4000.0".
						val *= 1000;
						t.setAttribute(key, Double.toString(val));
					} else if (key.equals(MESSAGE_Period)) {
						double val = Double.parseDouble((String) t.getAttribute(key));
						val /= 1E6;
						t.setAttribute(key, Double.toString(val));
					} else {
						throw new IllegalArgumentException("communication attribute " + key
								+ " is not defined in InvasiveUnitAdapter");

					}
				}
			}
		}
	}

	/**
	 * Changes the units of the architecture attributes from Invasic XML file to
	 * the internal units. I.e.
	 * <ul>
	 * <li> for resource with id = <code>Noc Bubble</code>, the attribute "BANDWIDTH" is changed from MBit/s to Bit/s. </li>
	 * <li> for another resource the attribute "MIN_CYCLE_DURATION" is divided by 1E6</li>
	 * </ul>
	 * 
	 * @param phi
	 *            The architecture of the {@link Specification}.
	 */
	public static void updateArchitectureAttributesUnits(Architecture<Resource, Link> phi) {
		for (Resource r : phi.getVertices()) {

			// Only an exact, case-sensitive match of "Noc Bubble" selects the NoC rules. If the
			// "id" attribute returns null, this equals call throws NullPointerException.
			if (r.getAttribute(Resource_Id).equals(NocBubble)) {
				for (String key : r.getAttributeNames()) {
					if (key.equals(Resource_Id))
						continue;
					if (key.equals(NOC_Id))
						continue;

					// known attributes without unit conversion are left unchanged
					if (key.equals(NOC_Cost)) {
					} else if (key.equals(NOC_Load)) {
					} else if (key.equals(NOC_MaxEnergy)) {
					} else if (key.equals(NOC_MinEnergy)) {
					} else if (key.equals(NOC_Name)) {
					} else if (key.equals(NOC_BandWidth)) {
						// change MBit/s to Bit/s
						double val = Double.parseDouble((String) r.getAttribute(key));
						// For example, "100" MBit/s becomes "1.0E8" Bit/s, because Double.toString
						// uses exponent form from 1E7 upward.
						val *= 1E6;
						r.setAttribute(key, Double.toString(val));
					} else {
						throw new IllegalArgumentException("NoC bubble attribute " + key
								+ " is not defined in InvasiveUnitAdapter");

					}
				}

			} else {
				// Every other resource is checked against the processor key list, so a NoC-only
				// key such as BANDWIDTH on another resource throws.
				for (String key : r.getAttributeNames()) {
					if (key.equals(Resource_Id))
						continue;
					if (key.equals(PROCESSOR_Id))
						continue;
					// known attributes without unit conversion are left unchanged
					if (key.equals(PROCESSOR_Cost)) {
					} else if (key.equals(PROCESSOR_Faulty)) {
					} else if (key.equals(PROCESSOR_FrequencyFactor)) {
					} else if (key.equals(PROCESSOR_Load)) {
					} else if (key.equals(PROCESSOR_MaxEnergy)) {
					} else if (key.equals(PROCESSOR_MinEnergy)) {
					} else if (key.equals(PROCESSOR_Name)) {
					} else if (key.equals(PROCESSOR_Processor)) {
					} else if (key.equals(Resource_busID)) {
					} else if (key.equals(Resource_routerID)) {
					} else if (key.equals(PROCESSOR_Time)) {
					} else if (key.equals(PROCESSOR_Type)) {
					} else if (key.equals(PROCESSOR_X)) {
					} else if (key.equals(PROCESSOR_Y)) {
					} else if (key.equals(PROCESSOR_MinCycleDuration)) {
						// For example, "2000000" becomes "2.0".
						double val = Double.parseDouble((String) r.getAttribute(key));
						val /= 1E6;
						r.setAttribute(key, Double.toString(val));
					} else {
						throw new IllegalArgumentException("resource attribute " + key
								+ " is not defined in InvasiveUnitAdapter");

					}
				}

			}
		}
	}
}
