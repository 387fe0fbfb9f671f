package support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes JSON specification files for tests.
 */
public class Specs {

	/**
	 * Writes a spec with the tasks, edges, resources, links and mappings given
	 * as JSON array contents.
	 */
	public static String write(File folder, String tasks, String edges, String resources, String links, String mappings) throws IOException {
		// Each call makes a new uniquely named file, so several specs in one folder do not clash.
		File file = File.createTempFile("spec", ".json", folder);
		// The arguments are inserted unescaped and must already be valid array contents; an empty
		// string gives an empty array.
		Files.writeString(file.toPath(), "{\"taskList\": [" + tasks + "], \"edgeList\": [" + edges + "], \"resourceList\": ["
				+ resources + "], \"linkList\": [" + links + "], \"mappingList\": [" + mappings + "]}");
		return file.getPath();
	}

	/**
	 * A mapping of the task onto a processor (E3: its id) or a processor type
	 * (mesh: the first word of the target).
	 */
	public static String mapping(String task, String target, int wcet, double power) {
		// The id is "task on target", and the target is repeated as an attribute. WCET and power
		// are written as strings, and CODE_BITS is always 4096.
		return "{\"id\": \"" + task + " on " + target + "\", \"srcId\": \"" + task + "\", \"targetId\": \"" + target
				+ "\", \"attrList\": [{\"name\": \"target\", \"value\": \"" + target + "\"}, {\"name\": \"WCET\", \"value\": \""
				+ wcet + "\"}, {\"name\": \"POWER\", \"value\": \"" + power + "\"}, {\"name\": \"CODE_BITS\", \"value\": \"4096\"}]}";
	}

	public static String task(String id, boolean isComm, String attributes) {
		// isComm is written as a bare JSON boolean, while attributes is the contents of an array.
		return "{\"id\": \"" + id + "\", \"isComm\": " + isComm + ", \"attributes\": [" + attributes + "]}";
	}

	public static String attribute(String name, Object value) {
		// The value is written via string concatenation inside quotes, so the number 12500 becomes
		// "12500".
		return "{\"name\": \"" + name + "\", \"value\": \"" + value + "\"}";
	}

	public static String edge(String id, String source, String dest) {
		return "{\"id\": \"" + id + "\", \"srcId\": \"" + source + "\", \"destId\": \"" + dest + "\"}";
	}
}
