/*
 * Holds a result code, or a pair of messages with code 0, and offers no way to change them after
 * construction.
 */
package unnamed;

/**
 * 用于包装响应
 */

public final class ResponseHolder {

	private int code = 0;
	private Message2 first = null;
	private Message2 second = null;
	
	public ResponseHolder(int index, Message2 msg1, Message2 msg2){
		code = 0;
		first = msg1;
		second = msg2;
	}
	
	public ResponseHolder(int index){
		code = index;
	}
	
	public final int getCode(){
		return code;
	}
	
	public final Message2 getFirst() {
		return first;
	}
	
	public final Message2 getSecond(){
		return second;
	}
}
