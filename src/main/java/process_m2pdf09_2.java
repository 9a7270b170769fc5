import hypermedia.video.OpenCV;

import java.util.Timer;
import java.util.TimerTask;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.pdf.PGraphicsPDF;
import processing.video.Movie;
import processing.video.MovieMaker;

public class process_m2pdf09_2 extends PApplet{
	
	//declaration des variables 
	OscP5 oscP5;
	NetAddress myRemoteLocation;
	
	//OpenCV
	OpenCV opencv;
		
	//  processing.pdf
	PGraphicsPDF pdf;

	//processing.video.*;
	Movie myMovie;
	Movie myMovie2;

	Movie movie; 
	PFont font;
	float temps;
	float Frame;
	boolean init=true; 
	String progress;
	String path;
	int filmcharge=1;
	int [] tampon;
	int timer=230;
	//MovieMaker pour le processus 2
	MovieMaker mm;  
	int nombre_pixels;
	boolean nouvelle_image=false;
	float duration;
	int Frame2;
	String temp[];	
	int ext;
	int algo;
	int format;
	int page;
	int longueur;
	int largeur;
	int minutes;
	int secondes;

	
	String filename;
		int w;
		int h;
		int difference;
		int val_difference;
		int process;
		int pourcentage;
		int _w,_h;

public void init(){
  frame.removeNotify(); 
  frame.addNotify(); 
  super.init();
}

public void setup() {
 //Passage des paramètres par un fichier texte (contient la config du metafichier)
 
	 horloge=new Horloge();
	 //OSC
	 oscP5 = new OscP5(this,9000); 
	 myRemoteLocation = new NetAddress("localhost",9000);
 
	 // temp.txt needs at least 11 lines, in this order: algo, path, ext, format, longueur,
	 // largeur, difference, page, minutes, secondes, filename.
	 temp = loadStrings(sketchPath("temp.txt"));

	 algo=PApplet.parseInt(temp[0]);
	 path=temp[1];	 
	 ext=PApplet.parseInt(temp[2]);
	 format=PApplet.parseInt(temp[3]);
	 longueur=PApplet.parseInt(temp[4]);
	 largeur=PApplet.parseInt(temp[5]);
	 difference=PApplet.parseInt(temp[6]);//sensitivity reconnaissance
	 page=PApplet.parseInt(temp[7]);//durée d'enregistrement
	 minutes=PApplet.parseInt(temp[8]);//start time video minutes
	 secondes=PApplet.parseInt(temp[9]);//start time video secondes
	 filename=temp[10]; //save file lors de la sauvegarde de la session pdf
	

	if (algo==1){
		
        // Format 0 is A4 in PDF points; 3 uses longueur by largeur; any other value leaves w and h
        // at 0.
        if (format == 0) {
        	w=595;
        	h=842;}
        
        if (format == 1) {
        	w=420;
        	h=595;}
        
        if (format == 2) {
        	w=536;
        	h=694;}
        
        if (format == 3) {
        	w=longueur;
        	h=largeur;
      }
	}
	else if (algo==2){
          w=285;
		  h=252;          
	}
	
	frame.setTitle("previsualisation"); 
	
  size(w+35,h-12);//taille du sketch //ajustement hauteur (la fenetre dépasait !)
  
	if (algo==1 && ext==0){
		frameRate(12); 
		pdf = (PGraphicsPDF)beginRecord(PGraphicsPDF.PDF, filename);
		beginRecord(pdf);
		myMovie=new Movie(this,path);
		myMovie.play();
		myMovie.frameRate(12);
		// Total frames at 12 fps, e.g. a 10 s movie gives 120.
		temps=myMovie.duration()*12; 
	    process=1;
		println("mov sans pertes");	
	}
  
   if (algo==2 && ext==0 ){//processus 2
		process=2;
		movie = new Movie(this,path);
		w=285;
		h=252;
		nombre_pixels=76800;	
		movie.play();
		movie.frameRate(12);
		duration=movie.duration()*12;

		tampon = new int[nombre_pixels];
		for (int i=0; i<nombre_pixels ;i++)
		{tampon[i]=0;}
	   mm= new MovieMaker(this,width,height,"data/resultat.mov",24,MovieMaker.ANIMATION,MovieMaker.HIGH);
	}  	 

   if (algo==1 && ext==1){
	 process=3;
	 opencv = new OpenCV( this );	
	
	 pdf = (PGraphicsPDF)beginRecord(PGraphicsPDF.PDF, filename);
	 beginRecord(pdf);
	 opencv.movie(path);
			 
	 // Videos wider than the window are scaled by 1/1.5, e.g. 640x480 becomes 426x320; otherwise
	 // _w and _h stay 0.
	 if (width<opencv.width){
		_w=(int)(opencv.width/1.5F);
		_h=(int)(opencv.height/1.5F);
		}
	 
     println(_w+" "+_h);	
	 opencv.movie(path,_w,_h);
	
	 //start time
	 opencv.jump(minutes*60000+secondes*1000);
   }
 }	

public void draw() {	  
  background(0);
	  
  //traitement algorithme 1 (réalisation pdf version beginRecord())
  if (process==1) {  
		process1();
		timer++;
		 
	 if (timer >=240){
		 timer=0;
	 }
  }
  
  //traitement algorithme 2 processing
  if (process==2) { 
	 process2();
	 timer++;
	 if (timer >=240){
		 timer=0;
	 }
  }
  
  //traitement algorithme 1 avec OpenCV
  if (process==3) { 
	 process3();
  }
  
}
  
  //lecture de la nouvelle image vidéo
  public void movieEvent(Movie movie) {
	  movie.read();
	  // read() has taken the frame, so available() is false again: nouvelle_image tells draw.
	  nouvelle_image=true;
	  if (process==2)
	  {
		Frame++;
	  }
	 }

  public void stop()
 {
	  if (process==2)
	  {
	   mm.finish(); 
	  }

	 super.stop();
 }

  //traitement algorithme 1
   public void process1 (){
		image(myMovie,width/2-160, height/2-120,320, 240);
		if (nouvelle_image) {
		nouvelle_image=false;
		Frame++; 
		pdf.nextPage();}	
		  // Counted against the frames to record (movie frames or pages, the smaller), e.g. 30 of 120 gives 25.
		  pourcentage=(int)(Frame*100/min(temps,page));
		  //Genération message OSC - envoi message vers adresse d'écoute osc
		  println(pourcentage);
		  OscMessage myMessage = new OscMessage("/pourcentage");
		  myMessage.add(pourcentage);
		  oscP5.send(myMessage, myRemoteLocation); 
		
	// Recording stops at whichever is smaller: the movie's frame count at 12 fps or the page
	// count.
	if (temps >=page){
		temps=page;}
	
	if (Frame>=temps){
		endRecord();
		//spécifique dac 
		open(filename);
		exit();
	 }
	 
  }
  
  
  	
  //traitement algorithme 2
  public void process2() {
	
	  // Threshold counted in changed pixels, e.g. difference 5 needs more than 5000 of the 76800
	  // pixels.
	  val_difference=difference*1000;
		if (nouvelle_image)
		{ 
		 Frame2++; 
		}
		// Only movieEvent sets this flag, so each decoded frame is compared once.
		if (!nouvelle_image) return;
		nouvelle_image=false; 
		int differences=0;
		for (int i=0;i<nombre_pixels;i++)
		{
		  int pixel_actif=movie.pixels[i];
		  int pixel_tampon=tampon[i]; 
		  if (dist(red(pixel_actif),green(pixel_actif),blue(pixel_actif),red(pixel_tampon),green(pixel_tampon),blue(pixel_tampon))>100)
		  { 
			differences++;
			image(movie,0,0,320,240);
		  }
		  // The buffer takes every pixel, so each frame is compared with the one before it.
		  tampon[i]=movie.pixels[i];
		}
		//Do we need to save this frame to the movie?
		if (differences>val_difference)
		{
		for (int i=0;i<nombre_pixels;i++)
		{
		tampon[i]=movie.pixels[i];
		} 
		 mm.addFrame(); 
		}
		// Progress is halved here, e.g. Frame2 100 of a duration of 200 gives 25.
		pourcentage=(int)(Frame2*100/duration/2);
		 println(pourcentage);
		 //Genération message OSC - envoi message vers adresse d'écoute osc
		 OscMessage myMessage = new OscMessage("/pourcentage");
		 myMessage.add(pourcentage);
		 oscP5.send(myMessage, myRemoteLocation); 
		if (Frame2>=duration)
		{
		   mm.finish(); 
		   open(sketchPath("data/processpdf"));//spécifique dac
		  exit();
		} 
	}
   
  //traitement algorithme 1 avec OpenCV
   public void process3 (){
  
	//Read OpenCV-object
	  opencv.read();    
	  image(opencv.image(),width/2-opencv.width/2,height/2-opencv.height/2); 
	  // Horloge sets okdac every 292 ms, so a PDF page is added at most once per tick, however
	  // fast draw runs.
	  if (okdac){
		  pdf.nextPage(); // start a new page in the PDF recorder
		  Frame++;
		  okdac=false;
	  }
  
	  pourcentage=(int)(Frame*100/page);
		
	  OscMessage myMessage = new OscMessage("/pourcentage");
	  myMessage.add(pourcentage);
	  oscP5.send(myMessage, myRemoteLocation); 
	
	if (Frame>=page){
		endRecord();
		
		//spécifique dac 
		open(filename);
		exit();
	 }
  }
  
  volatile boolean okdac=true;//horloge: autorise une nouvelle page PDF toutes les 292 ms
  
  /**
   * Runs on the Timer's own thread from setup onward, first at once and then every 292 ms.
   */
  class Horloge extends TimerTask{
	  Timer timer;
	  
	  Horloge(){
		  timer = new Timer(); 
		  timer.scheduleAtFixedRate(this, 0, 292); 
		  }
	  
	  public void run(){
		  okdac=true;
		  
	  }
  }
  
  Horloge horloge;
  
public static void main(String[] args) {
  PApplet.main(new String[] { "--bgcolor=#FFFFFF", "process_m2pdf09_2" });
}
}
