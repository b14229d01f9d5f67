/*
 * Sends ZPL label code to a remote HTTP rendering service and returns the rendered bytes, PDF by
 * default. The public fields set density, label size in inches, an optional label index, accept
 * type and rotation. They are read at each request, so they must be set before calling. Outgoing
 * ZPL first passes through zpl(), which adds the prefix, a ^PQ command where one is missing, the
 * replacement rules and the suffix. get_bytes_multirequest splits a file into groups of labels and
 * sends one request per group.
 */
package zaldetra.utils;

import httpcli.HttpRequest;
import httpcli.RequestBody;
import httpcli.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import juno.io.Files;
import juno.util.Convert;
import juno.util.Strings;

import zaldetra.model.ZplReplacement;

/*
 * curl -X POST 
 * -H "Accept: application/pdf" 
 * --data-urlencode zpl=@label.zpl 
 * http://api.labelary.com/v1/printers/8dpmm/labels/4x6/ > label.pdf
 */
public class ZplViewer {
	/**
	 * Used only when ZPL is read from a file.
	 */
	public Charset charset = Charset.forName("UTF-8");
	public int dpmm = 8;
	public float width = 4, height = 6;
	/**
	 * When zero or more, it is appended to the URL to request a single label by position; -1
	 * leaves the index out.
	 */
	public int index = -1;
	/**
	 * Content type requested from the service (sent as the Accept header).
	 */
	public String returnType = "application/pdf";
	/**
	 * Rotation of the label in degrees (sent as the X-Rotation header). Defaults to 0.
	 */
	public int rotation = 0;
	/**
	 * Overwritten on every request with the X-Total-Count response header; a count of zero makes
	 * that request throw.
	 */
	public int resultCount = 0;
	public String prefix, suffix;

	public List<ZplReplacement> replacementRules = new ArrayList<>();
	
	public byte[] get_bytes_request(String zpl) throws Exception {		
		validOrThrow(width, height);
		
		String zpl_request = zpl(zpl);
		
		// With the default fields this gives .../printers/8dpmm/labels/4.0x6.0/, because
		// concatenating a float always prints a decimal part.
		String url = "http://api.labelary.com/v1/printers/" + dpmm + "dpmm/labels/" + width + "x"+ height + "/";
		url += index > -1 ? (index + "/") : "";
		
		RequestBody body = RequestBody.create("application/x-www-form-urlencoded", zpl_request);
		HttpRequest request = new HttpRequest("POST", url, body);
		request.addHeader("Accept", returnType);
		request.addHeader("X-Rotation", Convert.toString(rotation));
		
		request.setDebug(false);
		
		try (ResponseBody response = request.execute()) {
			// Only 400, 413 and 429 become exceptions here; other codes fall through to the count
			// check.
			throwResponse(response.code);
			resultCount = Convert.toInt(response.headers.value("X-Total-Count"));
			if (resultCount == 0) {
				throw new RuntimeException("The document does not contain sheets");
			}
			return response.bytes();
		} 
	}
	public byte[] get_bytes_request(File zpl) throws Exception {		
		return get_bytes_request(Files.readString(zpl, charset));
	}

	/**
	 * Rejects sizes above 15 inches before any network call is made.
	 */
	private static void validOrThrow(float width, float height) {
		if (width > 15f || height > 15f) {
			throw new RuntimeException("Maximum label size of 15 x 15 inches");
		}
	}

	private static void throwResponse(int responseCode) {
		switch (responseCode) {
			case 400: throw new RuntimeException("Response code: " + responseCode + ", Invalid label width; width must be between 0.001 inches and 15.0 inches");
			case 413: throw new RuntimeException("Response code: " + responseCode + ", Maximum label count (50) exceeded");
			case 429: throw new RuntimeException("Response code: " + responseCode + ", Too Many Request");
		}
	}

	public void requestToFile(String zpl, File dest) throws Exception {
		byte[] data = get_bytes_request(zpl);
		try (FileOutputStream out = new FileOutputStream(dest)) {
			out.write(data);
		}
	}

	public void requestToFile(File zplfile, File dest) throws Exception {
		byte[] data = get_bytes_request(zplfile);
		try (FileOutputStream out = new FileOutputStream(dest)) {
			out.write(data);
		}
	}
	
	/**
	 * etiquetasPorArchivo sets the group size. With 7 labels and a size of 3, the loop takes
	 * sublists [0,3), [3,6) and [6,7), which gives three requests. A 250 ms pause follows each
	 * request, and resultCount keeps the value from the last one.
	 */
	public List<byte[]> get_bytes_multirequest(File zplfile, int etiquetasPorArchivo) throws Exception {
		String zpl = Files.readString(zplfile, charset);
		List<String> labels = Strings.splitNonRegex(zpl, "^XZ", true);
		List<String> zplRequests = new ArrayList<>();
		for (int i = 0, size = labels.size(); i < size; i += etiquetasPorArchivo) {
			zplRequests.add(Strings.concat(labels.subList(i, Math.min(size, i + etiquetasPorArchivo))));
		}
		List<byte[]> result = new ArrayList<>(zplRequests.size());
		for (String zplRequest : zplRequests) {
			result.add(get_bytes_request(zplRequest));
			Utils.delay(250);
		}
		return result;
	}
	
	/**
	 * Input that Strings.isEmpty accepts is returned unchanged, without prefix or suffix.
	 */
	public String zpl(String zpl) {
		if (Strings.isEmpty(zpl)) {
			return zpl;
		}
		StringBuilder result = new StringBuilder(zpl.length());
		
		if (Strings.isNotEmpty(prefix)) {
			result.append(prefix);
		}
		
		// Quantities are added before the replacement rules run, so a rule can still change an
		// inserted ^PQ line.
		zpl = addPagesIfNotExist(zpl);
		result.append(ZplReplacement.replacement(replacementRules,zpl));

		if (Strings.isNotEmpty(suffix)) {
			result.append(suffix);
		}
		
		return result.toString();
	}
	
	/**
	 * Each split piece that lacks ^PQ has its ^XZ replaced, so ^FO...^XZ becomes ^FO...^PQ1,0,1,Y,
	 * a newline, then ^XZ and a newline. Pieces that already contain ^PQ are kept as they are.
	 */
	public String addPagesIfNotExist(String zpl) {
		String delim = "^XZ", pq = "^PQ", replacement = "^PQ1,0,1,Y\n^XZ\n";
		StringBuilder result = new StringBuilder(zpl.length());
		for (String etiqueta : Strings.splitNonRegex(zpl, delim, true)) {
			if (!etiqueta.contains(pq)) {
				etiqueta = etiqueta.replace(delim, replacement);
			}
			result.append(etiqueta);
		}
		return result.toString();
	}
}
