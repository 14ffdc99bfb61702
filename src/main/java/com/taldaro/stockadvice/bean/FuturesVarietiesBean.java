/*
 * Wraps a list of FuturesBean entries that starts empty, so addList can append at once; setList
 * replaces the whole list.
 */
package com.taldaro.stockadvice.bean;

import java.util.ArrayList;
import java.util.List;

public class FuturesVarietiesBean extends ParentBean {

	private List<FuturesBean> list = new ArrayList<FuturesBean>();
	
	public List<FuturesBean> getList() {
		return list;
	}

	public void setList(List<FuturesBean> list) {
		this.list = list;
	}

	public void addList(FuturesBean bean)
	{
		list.add(bean);
	}	
}
