/*
 * Builds a playlist from a response that lists song ids, passing every SAX event on unchanged.
 * Text is buffered only inside id and totalrecords elements. Each closing id looks the number up
 * in the library song list and appends the matching Song to the playlist's list, and registered
 * listeners get a progress event with the running count. A totalrecords element sends one event
 * carrying 0 and the parsed total.
 */
package net.ixtevo.client.http.protocol.rsp.filters;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

import net.ixtevo.client.controller.events.SongListLoadProgressEvent;
import net.ixtevo.client.controller.listeners.SongListLoadProgressListener;
import net.ixtevo.client.model.data.Song;
import net.ixtevo.client.model.data.list.SongList;
import net.ixtevo.client.model.playlist.IPlaylist;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class LightSongsXmlFilter extends XMLFilterImpl {
	
	/* --- XML parsing members --- */
	protected SongList parentLibrarySongList;
	
	/**
	 * Counts only ids that were found in the library. startDocument does not reset it, so a reused
	 * instance keeps counting from its last value.
	 */
	protected int loadedSongsCount = 0;
	
	protected SongList songs;
	
	protected Song currentSong;
	
	protected String currentTag;
	
	protected StringBuffer buffer;
	
	/* --- Event Listener --- */
	protected EventListenerList listenerList = new EventListenerList();
	
	private static Set USED_CONTENT_CODES = loadUsedContentCodes();
	
	public LightSongsXmlFilter(SongList parentLibrarySongList, IPlaylist playlist) {
		super();
		
		this.parentLibrarySongList = parentLibrarySongList;
		// Songs are added to whatever list getSongList returns at construction, and getSongList
		// below hands back that same reference.
		this.songs = playlist.getSongList();
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		currentTag = qName;
		super.startElement(uri, localName, qName, attrs);
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if ("id".equals(qName)) {
			int songId = Integer.parseInt(buffer.toString().trim());
			// An id that is missing from the library is skipped: nothing is added, counted or
			// reported.
			Song s = parentLibrarySongList.getSongByDatabaseId(songId); 
			if (s != null) {
				songs.add(s);
				loadedSongsCount++;
				fireSongListLoadProgressChange(new SongListLoadProgressEvent(loadedSongsCount));
			}
			
			buffer = new StringBuffer();
			
		} else if ("totalrecords".equals(qName)) {
			fireSongListLoadProgressChange(new SongListLoadProgressEvent(0, Integer.parseInt(buffer.toString().trim())));
			
			buffer = new StringBuffer();
		}
	}
	
	public void characters(char[] buf, int offset, int length) throws SAXException {
		if (USED_CONTENT_CODES.contains(currentTag)) {
			// Created lazily here because neither the constructor nor startDocument sets up a
			// buffer.
			if (buffer == null) {
				buffer = new StringBuffer();
			}
			
			for (int i=offset; i<offset+length; i++) {
				buffer.append(buf[i]);
			}
		}
		
		super.characters(buf, offset, length);
	}
	
	private static Set loadUsedContentCodes() {
		Set s = new TreeSet();
		
		s.add("id");
		s.add("totalrecords");
		
		return s;
	}
	
	public SongList getSongList() {
		return songs;
	}
	
	public void addSongListLoadProgressListener(SongListLoadProgressListener listener) {
		listenerList.add(SongListLoadProgressListener.class, listener);
	}
	
	public void removeSongListLoadProgressListener(SongListLoadProgressListener listener) {
		listenerList.remove(SongListLoadProgressListener.class, listener);
	}
	
	protected void fireSongListLoadProgressChange(SongListLoadProgressEvent e) {
		Object[] listeners = listenerList.getListenerList();
		
		// getListenerList stores each class and its listener as a pair, so the loop steps by two,
		// checks the class slot, and casts the slot after it.
		for (int i=0; i<listeners.length; i=i+2) {
			if (listeners[i] == SongListLoadProgressListener.class) {
				SongListLoadProgressListener l = (SongListLoadProgressListener) listeners[i+1];
				l.onProgressChange(e);
			}
		}
	}
}
