/*
 * Passes every SAX event through unchanged while collecting the trimmed text of name, count and
 * server-version elements into a Database. startDocument creates a fresh Database and buffer for
 * each parse. characters appends text while one of those three is the latest opened element.
 * endElement stores the collected value and empties the buffer, so getDatabase should be read once
 * the parse has finished.
 */
package net.ixtevo.client.http.protocol.rsp.filters;

import net.ixtevo.client.model.data.Database;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class InfoXmlFilter extends XMLFilterImpl {
	
	/* --- XML parsing members --- */
	protected Database database;
	
	protected StringBuffer buffer;
	
	/**
	 * Holds the most recently opened element and is not cleared when that element closes, so
	 * whitespace after a closing tag can still be collected; the trim calls remove it.
	 */
	protected String currentTag;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		
		database = new Database();
		buffer = new StringBuffer();
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		currentTag = qName;
		super.startElement(uri, localName, qName, attrs);
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if ("name".equals(qName)) {
			String databaseName = buffer.toString().trim();
			database.setDatabaseName(databaseName);
			
			buffer = new StringBuffer();
			
		} else if ("count".equals(qName)) {
			// Empty or non-numeric text leaves the count at 0; for example " 42 " gives 42 and
			// "abc" gives 0.
			int itemsCount = 0;
			try {
				itemsCount = Integer.parseInt(buffer.toString().trim());
			} catch (Exception e) {}
			database.setDatabaseItemsCount(itemsCount);
			
			buffer = new StringBuffer();
			
		} else if ("server-version".equals(qName)) {
			String serverVersion = buffer.toString().trim();
			database.setServerVersion(serverVersion);
			
			buffer = new StringBuffer();
		}
	}
	
	public void characters(char[] buf, int offset, int length) throws SAXException {
		if ("name".equals(currentTag) || "count".equals(currentTag) || "server-version".equals(currentTag)) {
			if (buffer == null) {
				buffer = new StringBuffer();
			}
			
			for (int i=offset; i<offset+length; i++) {
				buffer.append(buf[i]);
			}
		}
		
		super.characters(buf, offset, length);
	}
	
	public Database getDatabase() {
		return database;
	}
}
