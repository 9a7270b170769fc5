import com.lowagie.text.PageSize;

import hypermedia.video.OpenCV;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.pdf.PGraphicsPDF;
import processing.video.Movie;
import processing.video.MovieMaker;

public class process_m2pdf09 extends PApplet {

	/*
	 * m2pdf : conversion de videos en PDF
	 *
	 *  fonction : permet d'assembler les pages du PDF
	 *             lance le site lulu.com
	 *             lance et transfere les infos au script processpdf
	 *
	 * librairies : bibliotheques Processing
	 *              lowagie
	 *              bibliotheque video Processing
	 *              bibliotheque opencv non standard
	 *
	 */

	/*
  this process ( pre process ) print process report to 'processpdf' (main process) with OSC protocol.
   */

	public void init() {
		// AWT allows this only while the frame is not displayable, hence removeNotify() first.
		frame.removeNotify();
		frame.setUndecorated(false); // a mettre en commentaire si fenetre
										// apparente
		frame.addNotify();
		super.init();
	}

	OscP5 oscP5;

	NetAddress myRemoteLocation;

	OpenCV opencv;

	PGraphicsPDF pdf;
	Movie myMovie;
	Movie myMovie2;
	PFont font;
	float temps, Frame;
	String progress;
	String path;

	int filmcharge = 1; // 0 aucun film charge   // 1 film charge

	int[] tampon;
	int timer = 230;
	Movie movie; // Deklaration einer Movie-Variable

	MovieMaker mm;
	int nombre_pixels;
	boolean nouvelle_image = false; // Pr¸ft, ob neues Bild vorhanden ist

	// Dauer der Movie in Frames
	float duration;

	int Frame2;

	String[] temp;

	// 0 pelicula , 1 foto
	int ext;
	// 1 sin perdidas , 2 mov
	int algo;
	// 0 A4 , 1 A5 , 2 B5
	int format;
	// page
	int page;

	String filename;

	int w; // ancho
	int h; // alto

	int difference; // sensibilidad de 1 a 10 - lo que hemos guardado a trav√©s
					// del archivo temp.txt

	int val_difference; // umbral = difference * 1000

	int process; // 1 - sin perdida
					// 2 - mov
					// 3 - sin perdida + foto

	int pourcentage;

	public void setup() {

		// Listens and sends on port 9000 of the local machine. Progress goes out as an integer on
		// "/pourcentage".
		oscP5 = new OscP5(this, 9000);
		myRemoteLocation = new NetAddress("localhost", 9000);

		// temp.txt needs at least seven lines in this order: algo, path, ext, format, difference,
		// page, filename.
		temp = loadStrings(sketchPath("temp.txt"));

		algo = PApplet.parseInt(temp[0]); // algo 1 = sin perdida , 2 = mov
		path = temp[1]; // direccion
		ext = PApplet.parseInt(temp[2]); // ext = 0 sera cmo una pelicula + con
										// o sn perds
										// ; ext = 1 ser como una foto + sin
										// perdidas
		format = PApplet.parseInt(temp[3]); // format del libro
		difference = PApplet.parseInt(temp[4]); // sensibilidad :
												// "diferencia" de 1 a 10 -
												// lo que hemos guardado en
												// el archivo temp.txt
		page = PApplet.parseInt(temp[5]); // numero de paginas
		filename = temp[6];

		/* Formats :
		 - A4 width 210mm height 297mm
		 - A5 width 148.5mm height 210mm
		 - B5 width 176mm height 250mm */

		if (algo == 1) {
			if (format == 0) {
				// PageSize values are in points, so A4 gives 595x842.
				w = (int) PageSize.A4.right();
				h = (int) PageSize.A4.top();
			}
			if (format == 1) {
				w = (int) PageSize.A5.right();
			
				h = (int) PageSize.A5.top();
			}
			if (format == 2) {
				w = (int) PageSize.B5.right();
				h = (int) PageSize.B5.top();
			}
		}

		if (algo == 2) {
			w = 285 ;
			h = 252 ;
		}

		frame.setTitle("previsualisation");

		// The window is 35 px wider and 12 px shorter than the page. For algo 2 this gives 285+35
		// by 252-12, i.e. 320x240, the movie size that nombre_pixels assumes.
		size(w + 35, h - 12); // - caracter

		if (algo == 1 && ext == 0) { // sin perdida + video
			frameRate(12);
			pdf = (PGraphicsPDF) beginRecord(PGraphicsPDF.PDF, filename);
			beginRecord(pdf);
			myMovie = new Movie(this, path);
			myMovie.play();
			myMovie.frameRate(12);
			temps = 12 * myMovie.duration();
			process = 1;
			println("mov sans pertes");
		}

		if (algo == 2 && ext == 0) { // mov + video

			process = 2;
			movie = new Movie(this, path);

			// Stelle das gewünschte Format ein.
			w = 285;
			h = 252;
			// Merkt sich die Movie-Pixel Anzahl
			nombre_pixels = 320 * 240;
			// Spielt die Movie ab. Wichtig!
			movie.play();
			// Berechnet die Bildrate anhand der Anzahl der Frames (mal 12 = 12
			// Frames)
			movie.frameRate(12); // respeta framerate
			// This is the length in frames at 12 fps, so a 10 s movie gives 120.
			duration = movie.duration() * 12; // frames

			// Initialisierung des Puffers
			// Merken der aktuellen Bilder
			tampon = new int[nombre_pixels];
			for (int i = 0; i < nombre_pixels; i++)
				tampon[i] = 0;
			mm = new MovieMaker(this, width, height, "data/resultat.mov", 24,
					MovieMaker.ANIMATION, MovieMaker.HIGH);

		}

		if (algo == 1 && ext == 1) { // sin perdida + foto
			process = 3;
			frameRate(12);
			opencv = new OpenCV(this);
			pdf = (PGraphicsPDF) beginRecord(PGraphicsPDF.PDF, filename);
			beginRecord(pdf);
			opencv.movie(path, 320, 240);
		}

	}

	public void draw() {

		frame.setLocation(20, 0); // position fenetre

		background(0);

		if (process == 1) { // sin perdida + peli
			process1();
			timer++;
			// timer cycles from 0 to 239. Starting at 230, it first wraps after ten frames.
			if (timer >= 240) {
				timer = 0;
			}
		}

		if (process == 2) { // mov
			process2();
			timer++;
			if (timer >= 240) {
				timer = 0;
			}
		}

		if (process == 3) { // sin perdida + foto
			process3();
		}

	}

	public void movieEvent(Movie movie) {
		movie.read(); // La Variable Frame sera aumentada por 1 a cada nueva
		// image
		// read() has taken the frame, so available() is false again: nouvelle_image tells draw.
		nouvelle_image = true;
		if (process == 2) {
			// Only process 2 counts frames here. Process 1 counts in process1(), so Frame rises
			// once per frame either way.
			Frame += 1;
		}

	}
	
	public void stop() {
		  // mm exists only in process 2.
		  if (process==2){
		  mm.finish(); // termina pelicula
		  }
		  super.stop();
		}

	public void process1() {

		image(myMovie, width / 2 - 160, height / 2 - 120, 320, 240);

		if (nouvelle_image) {
			nouvelle_image = false;
			Frame += 1;
			pdf.nextPage();
		}

		// Counted against the frames to record (movie frames or pages, the smaller): 30 of 120 reports 25.
		pourcentage = (int) (Frame * 100 / min(temps, page));
		println(pourcentage);

		OscMessage myMessage = new OscMessage("/pourcentage");

		myMessage.add(pourcentage);

		oscP5.send(myMessage, myRemoteLocation);

		// This caps the run at page frames, with one PDF page per new movie frame.
		if (temps >= page) {
			temps = page;
		}

		if (Frame >= temps) {

			endRecord(); // fin de la pelicula
			open(filename);
			link("http://www.lulu.com/author/wizard/index.php?fWizard=book");
			exit();
		}
	}

	public void process2() {
		// This is the threshold on changed pixels out of 76800. A difference of 10 gives 10000,
		// about 13% of the frame.
		val_difference = difference * 1000;
		if (nouvelle_image) {
			Frame2++;
		}

		if (!nouvelle_image)
			return;
		nouvelle_image = false;
		// tampon takes every pixel of each new frame, so changes are measured against the previous
		// frame, not the last saved one.
		int value = 0x0;
		// Variable: sichert die Anzahl der buntlen Pixel
		int differenz = 0;
		// Jedes Pixel angucken
		for (int i = 0; i < nombre_pixels; i++) {
			// Speichert das Pixel des Aufnahmebildes
			int value2 = movie.pixels[i];
			// Speichert das Pixel des Puffers
			value = tampon[i];
			// Berechnet die Differenz zwischen Puffer und Aufnahmebild (wie
			// zufälligt die bunten Pixels sind)

			// Si el algoritmo change fonctionne il faut pondre la ligne
			// différente
			if (dist(red(value2), green(value2), blue(value2), red(value),
					green(value), blue(value)) > 100) {
				// A pixel counts as changed when the distance between its two colours (r, g, b) exceeds 100.
				differenz++;
				image(movie, 0, 0, 320, 240);
			}
			// Speichert das aktuelle Pixeln
			tampon[i] = movie.pixels[i];
		}

		// si diferencia es más alta que umbral, es cuando hay un movimiento son
		// guardadas las imagenes
		if (differenz > val_difference) {
			for (int i = 0; i < nombre_pixels; i++) { // Bilder speichern

				tampon[i] = movie.pixels[i];
			}
			mm.addFrame();
		}

		// info para el progreso
		pourcentage = (int) ((Frame2 * 100 / duration) / 2); // en section
		println(pourcentage);

		OscMessage myMessage = new OscMessage("/pourcentage");

		myMessage.add(pourcentage);

		oscP5.send(myMessage, myRemoteLocation);
		// lanza el proceso al final lanza el programa principal
		if (Frame2 >= duration) {
			mm.finish();
			open(sketchPath("data/processpdf"));
			exit();
		}

	}

	public void process3() {

		opencv.read();

		image(opencv.image(), width / 2 - 160, height / 2 - 120);

		// Every draw adds a page whether or not the movie advanced, and the run ends after page
		// pages.
		Frame += 1;
		pdf.nextPage();

		pourcentage = (int) (Frame * 100 / page);

		OscMessage myMessage = new OscMessage("/pourcentage");

		myMessage.add(pourcentage);

		oscP5.send(myMessage, myRemoteLocation);

		// lanza el proceso al final lanza el programa principal
		if (Frame >= page) {
			endRecord(); // fin de la pelicula
			link("http://www.lulu.com/author/wizard/index.php?fWizard=book");
			open(filename);
			exit();
		}
	}

	public static void main(String[] passedArgs) {
		PApplet.main(new String[] { "process_m2pdf09" });
	}

}
