/*
 * String and path helpers for resolving hrefs found inside an EPUB. The path helpers strip any
 * fragment after '#' and percent-decode the rest as UTF-8. They then either return it, join it to
 * a parent as a string, or resolve it against a directory as a File or canonical path. Several of
 * them return null when decoding fails. getParent cuts a path at its last platform separator.
 */
package com.iflytek.epub.utils;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Util {

	private static String bullet = null;
	
	/**
	 * Built once on the first call from the fixed bytes using the platform default charset, then
	 * reused.
	 */
	public static final String bullet(){
		if(bullet == null){
			byte[] oldbt = { (byte) 0xe2, (byte) 0x80, (byte) 0xa2, (byte) 0xc0, (byte) 0xa0};
			bullet = new String(oldbt);
		}
		return bullet;
	}
	
	public static final String urlDecode(String s){
		try {
			return URLDecoder.decode( s, "UTF-8" );
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static final String urlDecodePath(String href){
		try{
			int sharpIndex = href.indexOf("#");
			// A leading '#' leaves an empty path; otherwise the fragment is dropped, e.g.
			// "ch1.html#sec2" becomes "ch1.html".
			if(sharpIndex == 0){
				href = "";
			}else if (sharpIndex > 0){
				href = href.substring(0, sharpIndex);
			}
			// URLDecoder also turns '+' into a space; a malformed '%' sequence throws, which ends
			// in null.
			return URLDecoder.decode(href, "UTF-8");
		}catch (Throwable e){
			return null;
		}
	}
	
	public static final String urlDecodePath(String parent, String href){
		try{
			int sharpIndex = href.indexOf("#");
			if(sharpIndex == 0){
				href = "";
			}else if (sharpIndex > 0){
				href = href.substring(0, sharpIndex);
			}
			href = URLDecoder.decode( href, "UTF-8" );
			// A separator is added only when parent lacks a trailing slash, e.g. "OEBPS" and
			// "Text/a.html" give "OEBPS/Text/a.html" before FileUtils simplifies the path.
			String fullname = parent.endsWith( "/" ) ? parent + href : parent + '/' + href;
			return FileUtils.getFileSimplePath(fullname);
		}catch (Throwable e){
			return null;
		}
	}
	
	public static final File getAbsoluteFile(String toc, String href){
		try {
			if(href == null) return null;
			int sharpIndex = href.indexOf("#");
			if(sharpIndex == 0){
				href = "";
			}else if (sharpIndex > 0){
				href = href.substring(0, sharpIndex);
			}
			href = URLDecoder.decode( href, "UTF-8" );
			if( href == null ) {
				return null;
			}
			// An empty href after stripping yields the toc directory itself.
			return new File( toc, href );
		} catch( UnsupportedEncodingException e ) {
			return null;
		}
	}
	
	public static final String getEPubPathWithFile(String tocFile, String href){
		File f = new File(tocFile);
		// Resolves against the directory that holds tocFile, not the file itself.
		return getEPubPathWithDir(f.getParent(), href);
	}
	
	public static final String getEPubPathWithDir(String tocDir, String href){
		try{
			File absoluteFile = getAbsoluteFile(tocDir, href);
			if(absoluteFile != null){
				// The canonical form collapses "." and ".." segments, e.g. directory "/book/OEBPS"
				// with "../images/a.png" gives "/book/images/a.png".
				return absoluteFile.getCanonicalPath();
			}
		} catch (IOException e) {
			
		}
		return null;
	}
	
	public static final String getParent(String ePubPath){
		if(StringUtils.isBlank(ePubPath)) return "";
		
		// A path with no separator, or whose last separator is its first character, yields "";
		// e.g. "OEBPS/toc.ncx" yields "OEBPS".
		int index = ePubPath.lastIndexOf(File.separator);
		String toc = "";
		if( index > 0 ){
			toc =  ePubPath.substring( 0, index );
		}else if(index == 0){
			toc = "";
		}
		return toc;
	}
}
