package com.dordero.model;

//各种searchtype 的最大 最小值以及 间隔；
final class SearchRange
{
	public int nSearchRangeMin = 0;
	public int nSearchRangeMax = 0;
	public int nSearchRangeStep = 0;

	public SearchRange()
	{
	}
}
