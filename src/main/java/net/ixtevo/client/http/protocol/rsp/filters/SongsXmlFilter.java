/*
 * Builds one Song per item element and appends it to the SongList passed in by the caller, passing
 * every SAX event on unchanged. startElement opens a new Song at each item. characters buffers
 * text only inside the names in USED_CONTENT_CODES, and endElement copies each trimmed value into
 * the current Song and empties the buffer. Closing an item fills in defaults, adds the Song and
 * fires a progress event with the running count. totalrecords fires one event with 0 and the
 * parsed total.
 */
package net.ixtevo.client.http.protocol.rsp.filters;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

import net.ixtevo.client.controller.events.SongListLoadProgressEvent;
import net.ixtevo.client.controller.listeners.SongListLoadProgressListener;
import net.ixtevo.client.model.data.Album;
import net.ixtevo.client.model.data.Artist;
import net.ixtevo.client.model.data.Genre;
import net.ixtevo.client.model.data.Song;
import net.ixtevo.client.model.data.list.SongList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class SongsXmlFilter extends XMLFilterImpl {
	
	/* --- XML parsing members --- */
	protected SongList songs;
	
	/**
	 * Incremented for each finished item and never reset, not even in startDocument.
	 */
	protected int loadedSongsCount = 0;
	
	protected Song currentSong;
	
	protected String currentTag;
	
	protected StringBuffer buffer;
	
	/* --- Event Listener --- */
	protected EventListenerList listenerList = new EventListenerList();
	
	/**
	 * An element that endElement handles must also be listed here, or its text is never collected.
	 */
	private static Set USED_CONTENT_CODES = loadUsedContentCodes();
	
	public SongsXmlFilter(SongList songs) {
		super();
		
		this.songs = songs;
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		currentTag = qName;
		
		if (currentTag.equals("item")) {
			currentSong = new Song();
		}
		
		super.startElement(uri, localName, qName, attrs);
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if ("item".equals(qName)) {
			// Missing artist or album values default to an empty string
			if (currentSong.getArtist() == null) {
				currentSong.setArtist("");
			}
			
			// Runs after the artist default, so the album artist copies an empty string rather
			// than null when no artist was given. A compilation value of 1 gives "Various Artists"
			// instead.
			if (currentSong.isPartOfACompilation()) {
				currentSong.setArtistAlbum("Various Artists");
				
			} else {
				currentSong.setArtistAlbum(currentSong.getArtist());
			}
			
			if (currentSong.getAlbum() == null) {
				currentSong.setAlbum("");
			}
			
			songs.add(currentSong);
			loadedSongsCount++;
			fireSongListLoadProgressChange(new SongListLoadProgressEvent(loadedSongsCount));
			
		} else if ("id".equals(qName)) {
			currentSong.setDatabaseItemId(Integer.parseInt(buffer.toString().trim()));
			
			buffer = new StringBuffer();
			
		} else if ("compilation".equals(qName)) {
			boolean partOfACompilation = false;
			
			try {
				// Any integer above zero marks a compilation: "1" or "2" give true, while "0",
				// empty or non-numeric text leave the flag false.
				partOfACompilation = Integer.parseInt(buffer.toString().trim()) > 0;
			} catch (Exception e) {}
			
			currentSong.setPartOfACompilation(partOfACompilation);
			
			buffer = new StringBuffer();
			
		} else if ("artist".equals(qName)) {
			String artist = buffer.toString().trim();
			// A value accepted by Artist.isUnknownArtist is dropped, so the artist stays unset and
			// becomes an empty string when the item closes; album below works the same way.
			if (!Artist.isUnknownArtist(artist)) {
				currentSong.setArtist(artist);
			}
			
			buffer = new StringBuffer();
			
		} else if ("album".equals(qName)) {
			String album = buffer.toString().trim();
			if (!Album.isUnknownAlbum(album)) {
				currentSong.setAlbum(album);
			}
			
			buffer = new StringBuffer();
			
		} else if ("year".equals(qName)) {
			currentSong.setYear(buffer.toString().trim());
			
			buffer = new StringBuffer();
			
		} else if ("title".equals(qName)) {
			currentSong.setTitle(buffer.toString().trim());
			
			buffer = new StringBuffer();
			
		} else if ("disc".equals(qName)) {
			currentSong.setDiscNumber(buffer.toString().trim());
			
			buffer = new StringBuffer();
			
		} else if ("track".equals(qName)) {
			currentSong.setTrackNumber(buffer.toString().trim());
			
			buffer = new StringBuffer();
			
		} else if ("file_size".equals(qName)) {
			// Size and length have no fallback like compilation does, so non-numeric text raises a
			// NumberFormatException out of endElement.
			currentSong.setSize(Long.parseLong(buffer.toString().trim()));
			
			buffer = new StringBuffer();
			
		} else if ("song_length".equals(qName)) {
			currentSong.setTime(Long.parseLong(buffer.toString().trim()));
			
			buffer = new StringBuffer();
			
		} else if ("genre".equals(qName)) {
			String genre = buffer.toString().trim();
			// Unlike artist and album, an unknown genre gets no default when the item closes.
			if (!Genre.isUnknownGenre(genre)) {
				currentSong.setGenre(genre);
			}
			
			buffer = new StringBuffer();
			
		} else if ("type".equals(qName)) {
			currentSong.setType(buffer.toString().trim());
			
			buffer = new StringBuffer();
			
		} else if ("totalrecords".equals(qName)) {
			fireSongListLoadProgressChange(new SongListLoadProgressEvent(0, Integer.parseInt(buffer.toString().trim())));
			
			buffer = new StringBuffer();
		}
	}
	
	public void characters(char[] buf, int offset, int length) throws SAXException {
		// currentTag is not cleared on close, so whitespace between elements can land in the
		// buffer; the trim calls remove it.
		if (USED_CONTENT_CODES.contains(currentTag)) {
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
		s.add("compilation");
		s.add("artist");
		s.add("album");
		s.add("year");
		s.add("title");
		s.add("disc");
		s.add("track");
		s.add("file_size");
		s.add("song_length");
		s.add("totalrecords");
		s.add("genre");
		s.add("type");
		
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
		
		for (int i=0; i<listeners.length; i=i+2) {
			if (listeners[i] == SongListLoadProgressListener.class) {
				SongListLoadProgressListener l = (SongListLoadProgressListener) listeners[i+1];
				l.onProgressChange(e);
			}
		}
	}
}
