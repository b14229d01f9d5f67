/*
 * Extracts ZIP archives to disk, lists entry names, and reads the first .txt entry as text.
 * unzipApache reads entries through Commons Compress. unzip uses java.util.zip with a chosen
 * charset for entry names, Cp437 by default, and returns the files it produced. Both extraction
 * paths resolve each entry's canonical path and throw IOException if it falls outside the
 * destination; entries written before that stay on disk. descomprimeYObtenTxt builds on unzip
 * after emptying a scratch folder.
 */
package zaldetra.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

public final class ZipUtil {
	private ZipUtil() {
	}

	public static void unzipApache(File zip, File destDir)
			throws IOException {
		Log.d("Archivo.unzipApache zip:'%s' destDir:'%s'", zip, destDir);
		String destDirectory = destDir.getAbsolutePath();
		// Each entry's canonical path is compared with this one below; canonicalizing both sides
		// resolves .. segments and symbolic links, so the prefix test is meaningful.
		String canonicalDest = new File(destDirectory).getCanonicalPath();
		// Entry names are decoded as UTF-8, Unicode extra fields are ignored (false), and stored
		// entries that use data descriptors are allowed (true).
		try (ArchiveInputStream i = new ZipArchiveInputStream(new FileInputStream(zip), "UTF-8", false, true)) {
			 ArchiveEntry entry = null;
			 while ((entry = i.getNextEntry()) != null) {
			  // Entries using unsupported compression or encryption are skipped with a console
			  // message instead of failing the whole extraction.
			  if (!i.canReadEntryData(entry)) {
			    System.out.println("Can't read entry: " + entry);
			    continue;
			  }

			  String name = destDirectory + File.separator + entry.getName();
			  File target = new File(name);
			  // Reject entries that would resolve outside the destination directory
			  String canonicalTarget = target.getCanonicalPath();
			  // Adding the separator before the prefix test stops a sibling such as /tmp/outX from
			  // passing as inside /tmp/out; the equals case admits an entry that resolves to the
			  // destination itself.
			  if (!canonicalTarget.equals(canonicalDest)
			      && !canonicalTarget.startsWith(canonicalDest + File.separator)) {
			    throw new IOException("entry is outside of the target directory: " + entry.getName());
			  }
			  
			  if (entry.isDirectory()) {
			    if (!target.isDirectory() && !target.mkdirs()) {
			      throw new IOException("failed to create directory " + target);
			    }
			  } else {
			    File parent = target.getParentFile();
			    // The parent is created here because an archive may list a file before its
			    // directory entry, or without one.
			    if (!parent.isDirectory() && !parent.mkdirs()) {
			      throw new IOException("failed to create directory " + parent);
			    }
			    try(OutputStream out = Files.newOutputStream(target.toPath())) {
			      // Copies only the current entry, because the archive stream reports end of data
			      // at each entry boundary.
			      IOUtils.copy(i, out);
			    }
			  }
			 }
		} 
	}
	/**
	 * Reads only headers: each entry is closed without its data being copied, so the list holds
	 * names in archive order, duplicates included.
	 */
	public static List<String> unzipNames(File zip, Charset charset) throws IOException {
		Log.d("ZipUtil.unzipNames: '%s'", zip);
		List<String> result = new ArrayList<>();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip), charset)) {
			ZipEntry salida;
			while ((salida = zis.getNextEntry()) != null) {
				String name = salida.getName();				
				zis.closeEntry();
				result.add(name);
			}
		}		
		return result;
	}
	public static List<String> unzipNames(File zip) throws IOException {
		// ZipInputStream ignores this charset for entries whose header sets the language encoding
		// bit, and decodes those names as UTF-8.
		return unzipNames(zip, Charset.forName("Cp437"));
	}
	
	/**
	 * Returns one File per entry, directories included, in archive order, and writes data through
	 * a 4096-byte buffer. Directory entries resolve directly under destPath, while file targets
	 * come from Archivo.rename and then pass the same containment check.
	 */
	public static List<File> unzip(File zip, File destPath, Charset charset) throws IOException {
		Log.d("Archivo.unzip zip:'%s' destPath:'%s'", zip, destPath);
		ArrayList<File> lista = new ArrayList<>();
		File fichero;
		byte[] buffer = new byte[4096];
		int leer;
		String canonicalDest = destPath.getCanonicalPath();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip), charset)) {
			ZipEntry salida;
			while ((salida = zis.getNextEntry()) != null) {
				fichero = salida.isDirectory() ? new File(destPath, salida.getName()) : Archivo.rename(destPath.toString(), salida.getName());
				// Reject entries that would resolve outside the destination directory
				String canonicalTarget = fichero.getCanonicalPath();
				if (!canonicalTarget.equals(canonicalDest)
						&& !canonicalTarget.startsWith(canonicalDest + File.separator)) {
					throw new IOException("entry is outside of the target directory: " + salida.getName());
				}
				if (salida.isDirectory()) {
					if (Log.isDebug()) {
						Log.d("   Creando carpeta: " + salida.getName());
					}
					fichero.mkdirs();
				} else if (fichero.getParentFile().exists() || fichero.getParentFile().mkdirs()) {
					if (Log.isDebug()) {
						Log.d("   Extrayendo: " + salida.getName());
					}
					try (FileOutputStream fos = new FileOutputStream(fichero)) {
						// read returns -1 at the end of the current entry, so this loop stops per
						// entry, not per archive.
						while (0 < (leer = zis.read(buffer))) {
							fos.write(buffer, 0, leer);
						}
					}
				}
				zis.closeEntry();
				lista.add(fichero);
			}		
		}
		return lista;
	}
	public static List<File> unzip(File zip, File destPath) throws IOException {
		return unzip(zip, destPath, Charset.forName("Cp437"));
	}

	/**
	 * Returns the first entry whose lower-cased name ends in .txt, with its bytes decoded as
	 * UTF-8, or null if there is none.
	 */
	public static String leerTxtDeZip(File zip) throws IOException {
		Log.d("Archivo.leerTxtDeZip: '%s'", zip);
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry salida;
			while ((salida = zis.getNextEntry()) != null) {
				String name = salida.getName().toLowerCase();
				if (name.endsWith(".txt")) {
					byte[] buffer = new byte[4096];
					int leer;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while (0 < (leer = zis.read(buffer))) {
						bos.write(buffer, 0, leer);
					}					
					zis.closeEntry();
					return new String(bos.toByteArray(), "UTF-8");
				}else{
					zis.closeEntry();
				}
			}		
		}
		return null;
	}

	/**
	 * Emptying the scratch folder first stops files from an earlier extraction from being picked;
	 * the result is the first .txt file in archive order, or null.
	 */
	public static File descomprimeYObtenTxt(File zip) throws IOException {
		File dest = Archivo.dir(Archivo.userTmpDir, "extractor");
		Archivo.borrar(dest.listFiles());
		List<File> files = unzip(zip, dest);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.endsWith(".txt")) {
				return file;
			}
		}
		return null;
	}

}
