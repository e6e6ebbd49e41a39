/*
 * A result whose payload is itself a ResultClass of T.
 */
package com.calletor.beautifulimagecollect.common;

public class Result2Class<T> extends ResultClass<ResultClass<T>> 
{

}
