/*
 * Pairs an int state code with an optional payload; the state defaults to 0.
 */
package com.calletor.beautifulimagecollect.common;

public class ResultClass<T>
{ 
	public int state;
	public T  obj;
	public ResultClass()
	{}
}
