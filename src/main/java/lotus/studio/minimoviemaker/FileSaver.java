/*
 * Copies an input stream into the file at a path, both given to the constructor; save() overwrites
 * the file and closes the file stream when done or on an IOException.
 */
package lotus.studio.minimoviemaker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSaver{
	InputStream input;
	String path;
	public FileSaver(InputStream input,String path){
		this.input = input;
		this.path = path;
	}

	public void save() throws IOException {
		File file = new File(path);
		try (OutputStream output  = new BufferedOutputStream(new FileOutputStream(file))) {
			byte[] buffer = new byte[1024];
			int  read;

			while((read = input.read(buffer)) >= 0){
				// Writes only the bytes this read returned.
				output.write(buffer, 0, read);
			}

			output.flush();
		}
	}
}
