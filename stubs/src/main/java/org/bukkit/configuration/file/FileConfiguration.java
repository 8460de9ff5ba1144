// Stand-in for the server API's FileConfiguration: a YAML file's values, reached by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private Map<?, ?> root = new LinkedHashMap<Object, Object>();

	private Object get(final String path) {
		Object value = this.root;
		for (final String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	public String getString(final String path) {
		final Object value = this.get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(final String path) {
		final Object value = this.get(path);
		// A missing key gives 0 here, while Bukkit first tries the defaults section, which this
		// stub does not have.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(final String path, final boolean def) {
		final Object value = this.get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public void load(final File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			final Map<?, ?> loaded = new Yaml().load(in);
			this.root = loaded == null ? new LinkedHashMap<Object, Object>() : loaded;
		}
	}

	public void save(final File file) throws IOException {
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(this.root, out);
		}
	}
}
