package com.vivo.videoeditorsdk.util;

public abstract class MessageNode {
	public static class Message2 {
		public Message2(int w, int a, Object p) {
			what = w;
			arg = a;
			payload = p;
		}
		public int what, arg;
		public Object payload;
	}

	protected void post(MessageNode target) {
		// Sends what 0, arg 0 and a null payload.
		send(target, 0, 0, null);
	}

	protected void send(MessageNode target, int what, int arg, Object payload) {
		// Sending to itself is a no-op, and onUpdate is skipped too.
		if (this == target) {
			return;
		}
		// A null target throws only after onUpdate has run.
		this.onUpdate();
		target.onMessage(new Message2(what, arg, payload));
	}

	// called before a message is sent to another node
	protected void onUpdate() {}

	// receives a message sent by another node
	protected void onMessage(Message2 msg) {}
}
