/*
 * Shared string constants: charset names of the kind CommonTools.changeCharset takes as its old
 * and new charset arguments, and the two HTTP request method names, GET and POST.
 */
package com.fenvatra.mimimanga.tool;

public class ComConstants {
	// encode type
	public final static String ENCODE_TYPE_ASCII = "ASCII";
	public final static String ENCODE_TYPE_GB2312 = "GB2312";
	public final static String ENCODE_TYPE_GBK = "GBK";
	public final static String ENCODE_TYPE_ISO8859_1 = "ISO-8859-1";
	public final static String ENCODE_TYPE_UNICODE = "UNICODE";
	public final static String ENCODE_TYPE_UTF_16 = "UTF-16";
	public final static String ENCODE_TYPE_UTF_8 = "UTF-8";

	// HTTP method
	public final static String HTTP_METHOD_GET = "GET";
	public final static String HTTP_METHOD_POST = "POST";
}
