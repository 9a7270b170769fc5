import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.pdf.PGraphicsPDF;
import processing.video.Movie;

public class processpdf extends PApplet{

	/*
	 * m2pdf : derniere etape de l'algorithme 2, lancee par process_m2pdf09 et process_m2pdf09_2
	 *
	 *  fonction : assemble le PDF, une page par image gardee dans resultat.mov
	 *             (nom du PDF et format dans temp2.txt, ecrit par l'interface)
	 */

	OscP5 oscP5;
	NetAddress myRemoteLocation;
	PGraphicsPDF pdf;
	Movie movie;
	float temps;
	float Frame;
	String temp[];
	String filename;
	int format;
	int w;
	int h;
	int pourcentage;
	boolean nouvelle_image=false;

public void setup() {
	 //OSC
	 oscP5 = new OscP5(this,9000); 
	 myRemoteLocation = new NetAddress("localhost",9000);

	 // temp2.txt: filename, format.
	 temp = loadStrings(sketchPath("temp2.txt"));
	 filename=temp[0];
	 format=PApplet.parseInt(temp[1]);

	 // The page sizes of process_m2pdf09_2.
	 if (format == 0) {
		w=595;
		h=842;}
	 if (format == 1) {
		w=420;
		h=595;}
	 if (format == 2) {
		w=536;
		h=694;}

	frame.setTitle("previsualisation"); 
	size(w+35,h-12);
	frameRate(24);
	pdf = (PGraphicsPDF)beginRecord(PGraphicsPDF.PDF, filename);
	movie=new Movie(this,"resultat.mov");
	movie.play();
	// resultat.mov holds the kept frames at 24 fps.
	temps=round(movie.duration()*24);
}

public void draw() {
	background(0);
	image(movie,width/2-160, height/2-120,320, 240);
	if (nouvelle_image) {
		nouvelle_image=false;
		Frame++;
		pdf.nextPage();}
	// Process 2 reported 0 to 50: this half goes on from 50 to 100.
	pourcentage=(int)(50+Frame*50/temps);
	println(pourcentage);
	OscMessage myMessage = new OscMessage("/pourcentage");
	myMessage.add(pourcentage);
	oscP5.send(myMessage, myRemoteLocation); 

	if (Frame>=temps){
		endRecord();
		open(filename);
		exit();
	}
}

  //lecture de la nouvelle image vidéo
  public void movieEvent(Movie movie) {
	  movie.read();
	  nouvelle_image=true;
  }

public static void main(String[] args) {
  PApplet.main(new String[] { "--bgcolor=#FFFFFF", "processpdf" });
}
}
