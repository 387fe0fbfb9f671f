package io.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
* A class that provides methods to create a {@link GsonSpec} object based on Json spec file from the given file path
*/
public class JsonReader {
	
	private JsonReader() {}
	
	/**
	 * Reads a spec from a Json-spec file
	 * 
	 * @param filePath
	 *            a file path of the spec file
	 */
	public static GsonSpec readJsonSpecFile(final String filePath) {
		String jsonString = null;
		try {
			// The whole file is read into memory and decoded as UTF-8.
			jsonString = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
		} catch (IOException ioExc) {
			// The path and the cause are not kept in the new exception.
			throw new IllegalArgumentException("IO Exception");
		}
		Gson gson = new GsonBuilder().create();
		// Gson returns null for empty input and throws JsonSyntaxException for malformed JSON.
		return gson.fromJson(jsonString, GsonSpec.class);
	}	
	
}
