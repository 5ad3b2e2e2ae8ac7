/*
 * Converts a file to and from an XML "attachment" element so the file can be inlined in a
 * document. asNode reads the file through a chain of Encoder layers: raw bytes, optionally gzip,
 * then base64. It stores the resulting text and records the chain as an "encoding" tag, along with
 * a SHA-256 hash and the size. The Element constructor captures that text and tag. writeFile
 * rebuilds the same chain from the tag and runs it in reverse, with each layer undoing its step
 * and passing the result inward until the innermost layer writes the bytes to disk.
 */
package nl.galsara.estec.isoc.pgt.utils.xmlUtils;

import esa.isoc.util.FileMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Element;
import org.w3c.tools.codec.Base64Decoder;
import org.w3c.tools.codec.Base64FormatException;

class AttachmentElement {

	private String filename;
	/**
	 * Null unless read from an element; createReverseEncoder treats null as raw, unencoded
	 * content.
	 */
	private String encoding=null;
	private String hashValue;
	private String hashType;
	/**
	 * Set only by the Element constructor, so writeFile relies on an instance built from a parsed
	 * node.
	 */
	private byte[] data=null;
	
	public AttachmentElement(String filename){
		this.filename=filename;
	}
	
	public AttachmentElement(Element node) {
		filename=node.getAttributeValue("file");
		//Which type of encoding is used?.
		encoding=node.getAttributeValue("encoding");
		hashValue=node.getAttributeValue("hashValue");
		hashType=node.getAttributeValue("hashType");
		// Holds the encoded text as bytes; writeFile decodes these, not the file on disk.
		data=node.getText().getBytes();
	}
	
	public void writeFile(String filename) throws IOException{
		// The target path is a parameter rather than the element's own file attribute, so content
		// can be restored under any name; an existing file at that path is overwritten.
		Encoder enc=createReverseEncoder(encoding,filename);
		enc.reverse(new ByteArrayInputStream(data));
	}
	
	public Element asNode(){
		File file=new File(filename);
		// A missing file yields null, as does any IOException while encoding, so callers never get
		// a partial element.
		if(!file.exists())
			return null;
		try {
			Element node=new Element("attachment");
			Encoder enc=selectEncoder(filename);
			// The whole file is read, encoded and held in memory as a string before it is set as
			// the element text.
			node.setText(flushStream(enc.getEncodedStream()));
			// The tag comes from the same chain that produced the text:
			// Base64Encoder(ZipEncoder(ByteStreamEncoder)) gives "base64;" + "zip;" + "" =
			// "base64;zip;", which createReverseEncoder recognises.
			node.setAttribute("encoding",enc.getTag());
			node.setAttribute("file",filename);
			String [] hashResult=computeHash(file);
			if(hashResult!=null){
				node.setAttribute("hashValue", hashResult[1]);
				node.setAttribute("hashType", hashResult[0]);
			}
			// Integer division by 1024: 10500 bytes gives "10K", and files under 1024 bytes give
			// "0K".
			node.setAttribute("size", String.valueOf(file.length()/1024)+"K");
			return node;
		} catch (IOException e) {
			return null;
		}
	}
	
	protected Encoder selectEncoder(String filename) {
		File file=new File(filename);
		// Files over 10000 bytes are gzip-compressed before base64; 10001 bytes takes the zip
		// chain, 10000 bytes does not.
		if (file.length()>10000){
			return new Base64Encoder(new ZipEncoder(new ByteStreamEncoder(filename)));
		}
		return new Base64Encoder(new ByteStreamEncoder(filename));
	}
	
	protected String []computeHash(File file){
		String hashType="SHA-256";
		// A null digest makes asNode leave out both hash attributes.
		String value = FileMgr.fileDigest(file, hashType);
		if (value == null)
			return null;
		return new String [] {hashType,value};
	}
	
	private String flushStream(InputStream in) throws IOException{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		flushStream(in, out);
		return out.toString();
	}

	private static void flushStream(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 4096-byte chunks until read returns -1; neither stream is closed here.
		byte buf[]=new byte[4096];
		int n=0;
		while((n = in.read(buf)) != -1){
			out.write(buf, 0, n);
		}
	}
	
	private Encoder createReverseEncoder(String encoding,String filename){
		// Accepts null for raw bytes plus the two tags produced by the chains selectEncoder
		// builds; any other value throws IllegalArgumentException.
		if (encoding==null){
			return new ByteStreamEncoder(filename);
		}
		if("base64;".equals(encoding)){
			return new Base64Encoder(new ByteStreamEncoder(filename));
		}
		if("base64;zip;".equals(encoding)){
			return new Base64Encoder(new ZipEncoder(new ByteStreamEncoder(filename)));
		}
		throw new IllegalArgumentException("Cannot decode '"+encoding+"'");
	}
	
	/**
	 * getEncodedStream applies layers from the innermost outward; reverse undoes the outermost
	 * layer first and hands its output inward.
	 */
	private static interface Encoder{
		public void reverse(InputStream encoded) throws IOException;
		public InputStream getEncodedStream() throws IOException;
		public String getTag();
	}
	
	private static class ByteStreamEncoder implements Encoder{

		String file;
		
		public ByteStreamEncoder(String filename) {
			this.file=filename;
		}
		
		public InputStream getEncodedStream() throws IOException {
			return new FileInputStream(file);
		}

		public void reverse(InputStream encoded) throws IOException {
			// Try-with-resources closes the file even when copying fails.
			try (OutputStream os=new FileOutputStream(file)) {
				flushStream(encoded, os);
			}
		}

		public String getTag() {
			return "";
		}
	}
	
	private static class ZipEncoder implements Encoder{

		Encoder in;
		
		public ZipEncoder(Encoder input){
			this.in=input;
		}
		
		public InputStream getEncodedStream() throws IOException {
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			InputStream is=in.getEncodedStream();
			// The gzip stream must be closed before os is read: closing writes the remaining
			// compressed data and trailer, without which the bytes could not be decompressed.
			OutputStream out=new GZIPOutputStream(os);
			flushStream(is, out);
			out.close();
			is.close();
			return new ByteArrayInputStream(os.toByteArray());
		}

		public void reverse(InputStream encoded) throws IOException {
			in.reverse(new GZIPInputStream(encoded));
		}

		public String getTag() {
			return "zip;"+in.getTag();
		}

	}
	
	private static class Base64Encoder implements Encoder{

		Encoder in;
		
		public Base64Encoder(Encoder input) {
			this.in=input;
		}

		public InputStream getEncodedStream() throws IOException {
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			InputStream is=in.getEncodedStream();
			new org.w3c.tools.codec.Base64Encoder(is, os).process();
			is.close();
			return new ByteArrayInputStream(os.toByteArray());
		}

		public void reverse(InputStream encoded) throws IOException {
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			try {
				// The full decoded content is buffered in memory before the inner layer sees it;
				// malformed base64 surfaces as an IOException.
				new Base64Decoder(encoded,out).process();
				in.reverse(new ByteArrayInputStream(out.toByteArray()));
			} catch (Base64FormatException e) {
				throw new IOException("Decoding failed",e);
			}
		}

		public String getTag() {
			return "base64;"+in.getTag();
		}

	}

	public String getFilename() {
		return this.filename;
	}

	public String getHashType() {
		return this.hashType;
	}

	public String getHashValue() {
		return this.hashValue;
	}
}
