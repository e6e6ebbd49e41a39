package com.calletor.beautifulimagecollect.common;

public class StringTool 
{
	/**
	 * 计算原始字符串中包含字串的个数
	 * @param orginal  原始字符串
	 * @param part     字串
	 * @return 个数
	 */
	public static int CountSubStrs(String orginal,String part)
	{
		int count=0;
		int index=-1;
		// Advancing by one counts overlapping matches, so "aa" in "aaa" is 2.
		while((index=orginal.indexOf(part, index))>-1)
		{
			index++;
			count++;
		}
		return count;
	}

}
