/*
 * Holds one page of forum threads from getThreads: the total count and the decoded items, with
 * data left null when the reply has no data key.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreadPage {

	@Expose	@SerializedName("total")         private int          total;
	@Expose	@SerializedName("data")          private List<ForumThread> data = null;

	public int getTotal() {
		return total;
	}

	public List<ForumThread> getData() {
		return data;
	}

}
