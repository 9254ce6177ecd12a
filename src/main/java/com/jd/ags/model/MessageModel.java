package com.jd.ags.model;

import java.io.Serializable;

/**
 * A server message reply, e.g. {"type":"error","messagelist":{"message":"..."}}. ResponseParser
 * treats a reply whose type is an error type as an error and shows its message.
 */
public class MessageModel implements Serializable {

	private String type;
	private Messagelist messagelist;

	public String getType() {
		return type;
	}

	public Messagelist getMessagelist() {
		return messagelist;
	}

	public static class Messagelist implements Serializable {
		private String message;

		public String getMessage() {
			return message;
		}
	}
}
