package hypermedia.video;

import processing.core.PApplet;
import processing.core.PImage;
import stubs.FrameReader;

/**
 * Stand-in for the movie reading of the OpenCV library for Processing (hypermedia.video, served
 * by no registry), written from this project's callers: frames from ffmpeg through
 * stubs.FrameReader, one at each read(), the last one staying after the end.
 */
public class OpenCV {

	public int width, height;
	private final PApplet parent;
	private FrameReader reader;
	private PImage frame;

	public OpenCV(PApplet parent) {
		this.parent = parent;
	}

	public void movie(String file) {
		movie(file, 0, 0);
	}

	/** Opens a movie scaled to w x h; a 0 keeps the movie's own size. */
	public void movie(String file, int w, int h) {
		reader = new FrameReader(FrameReader.resolve(parent, file));
		width = w == 0 ? reader.width : w;
		height = h == 0 ? reader.height : h;
		frame = parent.createImage(width, height, PApplet.ARGB);
		jump(0);
	}

	/** Goes on from that time, in milliseconds. */
	public void jump(int ms) {
		reader.start(ms / 1000f, width, height, 0);
	}

	public void read() {
		if (reader.next(frame.pixels)) frame.updatePixels();
	}

	public PImage image() {
		return frame;
	}
}
