/*
 * A SAX filter passes every event on unchanged and, along the way, collects the text of id and
 * title elements. Each closing playlist element then becomes a Playlist built from the latest id
 * and title.
 */
package net.ixtevo.client.http.protocol.rsp.filters;

import java.util.ArrayList;
import java.util.List;

import net.ixtevo.client.model.playlist.Playlist;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Reads the id and title of each playlist of a database response into a list of playlists
 * without their songs.
 */
public class PlaylistsXmlFilter extends XMLFilterImpl {

	/* --- XML parsing members --- */
	protected List playlists = new ArrayList();

	/**
	 * Set by the last id element and read when a playlist closes.
	 */
	protected int currentId;

	protected String currentTitle;

	protected StringBuffer buffer = new StringBuffer();

	protected String currentTag;

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		currentTag = qName;
		// Text is gathered afresh for each element.
		buffer = new StringBuffer();
		super.startElement(uri, localName, qName, attrs);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if ("id".equals(qName)) {
			// A non-numeric id throws NumberFormatException out of the parse.
			currentId = Integer.parseInt(buffer.toString().trim());
		} else if ("title".equals(qName)) {
			currentTitle = buffer.toString().trim();
		} else if ("playlist".equals(qName)) {
			playlists.add(new Playlist(currentId, currentTitle));
		}
	}

	public void characters(char[] buf, int offset, int length) throws SAXException {
		// Text may arrive over several calls, so only text inside id and title is appended to the
		// buffer.
		if ("id".equals(currentTag) || "title".equals(currentTag)) {
			buffer.append(buf, offset, length);
		}

		super.characters(buf, offset, length);
	}

	/**
	 * @return the playlists, in the server's order
	 */
	public List getPlaylists() {
		return playlists;
	}
}
