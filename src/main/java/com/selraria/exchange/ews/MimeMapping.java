/*
 * Maps file names and extensions to MIME type strings from a fixed table filled once when the
 * class loads. getMimeForFile takes the text after the last dot via getExtension and passes it to
 * getMimeType. getMimeType lowercases it, looks it up, and returns application/octet-stream for a
 * null or unknown extension. For example, "Report.PDF" gives "PDF", then "pdf", then
 * application/pdf, while "README" has no dot and gets the default.
 */
package com.selraria.exchange.ews;

import java.util.HashMap;

public class MimeMapping {

	/**
	 * Keyed by extension without the leading dot; written only by the static initializer and read
	 * only by getMimeType.
	 */
	private static HashMap<String, String> s_mapping = new HashMap<String, String>();

	static {
		// Several extensions share one type (aif, aifc and aiff all map to audio/x-aiff), so the
		// table cannot be inverted into a unique type-to-extension lookup.
		s_mapping.put("aab", "application/x-authorware-bin");
		s_mapping.put("aam", "application/x-authorware-map");
		s_mapping.put("aas", "application/x-authorware-seg");
		s_mapping.put("ai", "application/postscript");
		s_mapping.put("aif", "audio/x-aiff");
		s_mapping.put("aifc", "audio/x-aiff");
		s_mapping.put("aiff", "audio/x-aiff");
		s_mapping.put("au", "audio/basic");
		s_mapping.put("avi", "video/x-msvideo");
		s_mapping.put("bcpio", "application/x-bcpio");
		// bin, class, dms, exe, lha and lzh are listed with application/octet-stream, the same
		// value getMimeType returns for unknown extensions.
		s_mapping.put("bin", "application/octet-stream");
		s_mapping.put("bmp", "image/x-bmp");
		s_mapping.put("cdf", "application/x-netcdf");
		s_mapping.put("cgi", "application/x-httpd-cgi");
		s_mapping.put("class", "application/octet-stream");
		s_mapping.put("cpio", "application/x-cpio");
		s_mapping.put("cpt", "application/mac-compactpro");
		s_mapping.put("csh", "application/x-csh");
		s_mapping.put("dcr", "application/x-director");
		s_mapping.put("dir", "application/x-director");
		s_mapping.put("dms", "application/octet-stream");
		s_mapping.put("doc", "application/msword");
		// docx, pptx and xlsx carry the longer Office Open XML types and are entered separately
		// from the doc, ppt and xls entries.
		s_mapping.put("docx",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		s_mapping.put("dvi", "application/x-dvi");
		s_mapping.put("dxr", "application/x-director");
		s_mapping.put("eps", "application/postscript");
		s_mapping.put("etx", "text/x-setext");
		s_mapping.put("exe", "application/octet-stream");
		s_mapping.put("fh", "application/x-freehand");
		s_mapping.put("fh4", "application/x-freehand");
		s_mapping.put("fh5", "application/x-freehand");
		s_mapping.put("fh7", "application/x-freehand");
		s_mapping.put("fhc", "application/x-freehand");
		s_mapping.put("fif", "image/fif");
		s_mapping.put("gif", "image/gif");
		s_mapping.put("gtar", "application/x-gtar");
		s_mapping.put("gz", "application/x-gzip");
		s_mapping.put("hdf", "application/x-hdf");
		s_mapping.put("hqx", "application/mac-binhex40");
		// htm and html, like jpe, jpeg and jpg below, are spellings of one format and get
		// identical entries.
		s_mapping.put("htm", "text/html");
		s_mapping.put("html", "text/html");
		s_mapping.put("ice", "x-conference/x-cooltalk");
		s_mapping.put("ico", "image/x-ico");
		s_mapping.put("ief", "image/ief");
		s_mapping.put("jpe", "image/jpeg");
		s_mapping.put("jpeg", "image/jpeg");
		s_mapping.put("jpg", "image/jpeg");
		s_mapping.put("latex", "application/x-latex");
		s_mapping.put("lha", "application/octet-stream");
		s_mapping.put("lzh", "application/octet-stream");
		s_mapping.put("man", "application/x-troff-man");
		s_mapping.put("mcf", "image/vasa");
		s_mapping.put("me", "application/x-troff-me");
		// rmf further down also maps to audio/x-midi, as mid and midi do.
		s_mapping.put("mid", "audio/x-midi");
		s_mapping.put("midi", "audio/x-midi");
		s_mapping.put("mif", "application/x-mif");
		s_mapping.put("mov", "video/quicktime");
		s_mapping.put("movie", "video/x-sgi-movie");
		s_mapping.put("mp2", "audio/mpeg");
		s_mapping.put("mpe", "video/mpeg");
		s_mapping.put("mpeg", "video/mpeg");
		s_mapping.put("mpg", "video/mpeg");
		s_mapping.put("mpga", "audio/mpeg");
		s_mapping.put("ms", "application/x-troff-ms");
		s_mapping.put("nc", "application/x-netcdf");
		s_mapping.put("oda", "application/oda");
		s_mapping.put("pbm", "image/x-portable-bitmap");
		// pdb and xyz share chemical/x-pdb.
		s_mapping.put("pdb", "chemical/x-pdb");
		s_mapping.put("pdf", "application/pdf");
		s_mapping.put("pgm", "image/x-portable-graymap");
		s_mapping.put("png", "image/png");
		s_mapping.put("pnm", "image/x-portable-anymap");
		s_mapping.put("ppm", "image/x-portable-pixmap");
		s_mapping.put("ppt", "application/powerpoint");
		s_mapping
				.put("pptx",
						"application/vnd.openxmlformats-officedocument.presentationml.presentation");
		s_mapping.put("ps", "application/postscript");
		s_mapping.put("qt", "video/quicktime");
		s_mapping.put("ra", "audio/x-pn-realaudio");
		s_mapping.put("ram", "audio/x-pn-realaudio");
		s_mapping.put("ras", "image/x-cmu-raster");
		s_mapping.put("rgb", "image/x-rgb");
		s_mapping.put("rmf", "audio/x-midi");
		s_mapping.put("roff", "application/x-troff");
		s_mapping.put("rpm", "audio/x-pn-realaudio-plugin");
		s_mapping.put("rtf", "application/rtf");
		s_mapping.put("rtx", "text/richtext");
		s_mapping.put("sgm", "text/x-sgml");
		s_mapping.put("sgml", "text/x-sgml");
		s_mapping.put("sh", "application/x-sh");
		s_mapping.put("shar", "application/x-shar");
		s_mapping.put("sit", "application/x-stuffit");
		s_mapping.put("skd", "application/x-koan");
		s_mapping.put("skm", "application/x-koan");
		s_mapping.put("skp", "application/x-koan");
		s_mapping.put("skt", "application/x-koan");
		s_mapping.put("snd", "audio/basic");
		s_mapping.put("spl", "application/futuresplash");
		s_mapping.put("spr", "application/x-sprite");
		s_mapping.put("src", "application/x-wais-source");
		s_mapping.put("sv4cpio", "application/x-sv4cpio");
		s_mapping.put("sv4crc", "application/x-sv4crc");
		s_mapping.put("swf", "application/x-shockwave-flash");
		s_mapping.put("t", "application/x-troff");
		s_mapping.put("tar", "application/x-tar");
		s_mapping.put("tcl", "application/x-tcl");
		s_mapping.put("tex", "application/x-tex");
		s_mapping.put("texi", "application/x-texinfo");
		s_mapping.put("texinfo", "application/x-texinfo");
		s_mapping.put("tif", "image/tiff");
		s_mapping.put("tiff", "image/tiff");
		s_mapping.put("tr", "application/x-troff");
		s_mapping.put("tsv", "text/tab-separated-values");
		s_mapping.put("txt", "text/plain");
		s_mapping.put("ustar", "application/x-ustar");
		s_mapping.put("vcd", "application/x-cdlink");
		s_mapping.put("viv", "video/vnd.vivo");
		s_mapping.put("vrml", "x-world/x-vrml");
		s_mapping.put("wav", "audio/x-wav");
		s_mapping.put("wbmp", "image/vnd.wap.wbmp");
		s_mapping.put("wbxml", "application/vnd.wap.wbxml");
		s_mapping.put("wml", "text/vnd.wap.wml");
		s_mapping.put("wmlc", "application/vnd.wap.wmlc");
		s_mapping.put("wmls", "text/vnd.wap.wmlscript");
		s_mapping.put("wmlsc", "application/vnd.wap.wmlscriptc");
		s_mapping.put("wrl", "x-world/x-vrml");
		s_mapping.put("wxn", "application/x-wix");
		s_mapping.put("xbm", "image/x-xbitmap");
		s_mapping.put("xls", "application/vnd.ms-excel");
		s_mapping
				.put("xlsx",
						"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		s_mapping.put("xpm", "image/x-xpixmap");
		s_mapping.put("xwd", "image/x-xwindowdump");
		s_mapping.put("xyz", "chemical/x-pdb");
		// Both cases of this extension are entered; lookups lowercase their input, so a caller's
		// "Z" finds the "z" entry.
		s_mapping.put("Z", "application/x-compress");
		s_mapping.put("z", "application/x-compress");
		s_mapping.put("zip", "application/zip");
	}

	/**
	 * Null gives the default without a lookup; otherwise matching ignores case because the
	 * argument is lowercased first, so "JPG" finds image/jpeg.
	 */
	public static String getMimeType(final String sFileExtension) {
		// Default for null or unlisted extensions, and what getMimeForFile returns for a name
		// without a dot.
		String sResult = "application/octet-stream";
		final String sNormalized = sFileExtension == null ? null
				: sFileExtension.toLowerCase();
		if (sNormalized != null && s_mapping.containsKey(sNormalized)) {
			sResult = s_mapping.get(sNormalized);
		}
		return sResult;
	}

	/**
	 * A null file name throws NullPointerException inside getExtension, unlike a null extension
	 * passed straight to getMimeType.
	 */
	public static String getMimeForFile(final String sFileName) {
		return getMimeType(getExtension(sFileName));
	}

	/**
	 * Returns the text after the last dot, or null when there is none; "archive.tar.gz" gives
	 * "gz", so only the final suffix counts.
	 */
	public static String getExtension(final String sFileName) {
		int index = sFileName.lastIndexOf('.');
		if (-1 == index) {
			return null;
		}
		return sFileName.substring(index + 1);
	}
}
