/*
 * Holds one sonnet's text, title, gloss, chapter, id and favoured flag. Navigation ids wrap within
 * 1..154, and the favoured flag picks the star drawable shown for the poem.
 */
package com.veltalix.sonnets;

public class Poem {

	private String title, body, author = "William Shakespeare", first_line, gloss = "";
	private int in_chapter, id;
	private boolean favoured = false;
	
	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
        // Prepends a newline unless the body already starts with one, so "A\n" becomes "\nA\n". A
        // body with no newline at all (indexOf gives -1) also gets one.
        return body.indexOf("\n")!=0? "\n" + body: body;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMTitle() {
		return title;
	} 
	
	 
	public void setFirst_line(String first_line) {
		this.first_line = first_line;
	}

	public String getFirst_line() {
		return first_line;
	}

	public void setIn_chapter(int in_chapter) {
		this.in_chapter = in_chapter;
	}

	public int getIn_chapter() {
		return in_chapter;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}
	
	public void setGloss(String gloss) {
		this.gloss = gloss;
	}

	public String getGloss() {
		return gloss;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
	public int getNextId(){
		// Wraps forward, so id 153 gives 154 and id 154 gives 1.
		return id<154? id+1: 1;
	}
	public int getPrevId(){
		// Wraps backward, so id 1 gives 154.
		return id>1? id-1: 154;
	}
	public int getAuthor_surname(){
		// Returns id-1, the 0-based list index for this id.
		return id-1;
	}
	public void setFavoured(boolean favoured) {
		this.favoured = favoured;
	}
	public boolean getFavoured() {
		return favoured;
	}
	public int getFavouredImage(){
		// A favoured poem gets the lit star, any other the plain star.
		return favoured? R.drawable.ic_menu_star_on:R.drawable.ic_menu_star;
	}
}
