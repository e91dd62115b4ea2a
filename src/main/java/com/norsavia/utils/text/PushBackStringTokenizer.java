package com.norsavia.utils.text;

import java.util.Stack;
import java.util.StringTokenizer;

/**
 * A tokenizer whose pushed-back tokens are returned last in, first out, before any further tokens
 * from the underlying string.
 */
public class PushBackStringTokenizer extends StringTokenizer {
	Stack<String> tokenStack = new Stack<>();

	/**
	 * Constructor.
	 * 
	 * @param message Message.
	 * @param delimiters Delimiters.
	 * @param returnDelimiters Whether delimiters are returned as tokens.
	 */
	public PushBackStringTokenizer(final String message, final String delimiters, final boolean returnDelimiters) {
		super(message, delimiters, returnDelimiters);
	}

	/**
	 * Add token to the Stack.
	 * 
	 * @param token Token.
	 */
	public void pushBack(String token) {
		tokenStack.push(token);
	}

	/**
	 * Count the tokens.
	 * 
	 * @return Number of tokens.
	 */
	@Override
	public int countTokens() {
		// The count includes pushed-back tokens, which are not necessarily tokens from the string.
		return (tokenStack.size() + super.countTokens());
	}

	/**
	 * Next element.
	 * 
	 * @return Next element.
	 */
	@Override
	public Object nextElement() {
		return nextToken();
	}

	@Override
	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	@Override
	public String nextToken(final String delim) {
		// Changing delimiters is refused; only nextToken() reads the pushback stack.
		throw new UnsupportedOperationException("nextToken with delimiter is not supported");
	}

	@Override
	public String nextToken() {
		if (tokenStack.isEmpty()) {
			return super.nextToken();
		}
		return tokenStack.pop();
	}

	@Override
	public boolean hasMoreTokens() {
		return (!tokenStack.isEmpty() || (super.hasMoreTokens()));
	}
}
