/*
 * Holds an author's name plus a reference to one poem by its 1-based id. The list-taking getTitle
 * and getFavoured copy that poem's title and favoured flag into this object, so setPoem_ID must
 * come first.
 */
package com.veltalix.sonnets;

import java.util.List;

public class Author {
	private String first_name = "", last_name = "";
	public void setFirst_name(String first_name){
		this.first_name = first_name;
	}
	public String getFirst_name(){
		return first_name;
	}
	public void setLast_name(String last_name){
		this.last_name = last_name;
	}
	public String getLast_name(){
		return last_name;
	}
	
	//just passes parameters
	private int author_id, poem_id,first_poem;
	private String poem_title;
	public void setAuthor_ID(int i){
		author_id = i;
	}
	public int getAuthor_ID(){
		return author_id;
	}
	public void setPoem_ID(int i){
		poem_id = i;
	}
	public int getPoem_ID(){
		return poem_id;
	}
	public void setFirst_poem(int i){
		first_poem = i;
	}
	public int getFirst_poem(){
		return first_poem;
	}
	public void SetTitle(String title){
		poem_title = title;
	}
	/**
	 * Reads list index poem_id-1, so poem_id 3 reads element 2. A poem_id of 0, the default, gives
	 * index -1 and throws.
	 */
	public void getTitle(List<Poem> poems_list){
		poem_title = poems_list.get(poem_id-1).getMTitle();
	}
	/**
	 * Uses the same poem_id-1 lookup as getTitle(List).
	 */
	public void getFavoured(List<Poem> poems_list){
		favoured = poems_list.get(poem_id-1).getFavoured();
	}
	private boolean favoured;
	public boolean getFavoured(){
		return favoured;
	}
	public void setFavoured(boolean favour){
		favoured = favour;
	}
	public String getTitle(){
		return poem_title;
	}
}
