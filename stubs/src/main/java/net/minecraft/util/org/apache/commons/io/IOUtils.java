// Stand-in for the Minecraft server's bundled copy of commons-io: hands on to commons-io.
package net.minecraft.util.org.apache.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class IOUtils {
	public static String toString(InputStream input) throws IOException {
		return org.apache.commons.io.IOUtils.toString(input, Charset.defaultCharset());
	}
}
