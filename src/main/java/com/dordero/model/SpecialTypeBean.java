/*
 * Describes one selectable item with an id, an image resource id, a label, a selected flag and a
 * stored selection value, plus two click interfaces. The constructor wires the grid listener to
 * forward clicks to the item listener along with the item's id, so callers of getOnClickListener
 * get the id supplied without tracking it.
 */
package com.dordero.model;

import android.view.View;

public class SpecialTypeBean
{
    private int id;
    private int resId;
    private int selectedClr;
    private String strText;
    private boolean selected = false;
    private onQTItemClickListener onQTClick;
    private onGridViewItemClickListener onClickListener;

    public void setOnQTClick(onQTItemClickListener onQTClick)
    {
        this.onQTClick = onQTClick;
    }

    public interface onGridViewItemClickListener
    {
        public void ongvItemClickListener(View view);
    }
    
    public interface onQTItemClickListener
    {
        public void onClick(View view,int id);
    }

    public SpecialTypeBean(int id, int resId, String strText,int selectedDrawable, onQTItemClickListener onQTClick)
    {
        this.id = id;
        this.resId = resId;
        this.strText = strText;
        this.onQTClick = onQTClick;
        this.selectedClr = selectedDrawable;
        // The forwarder reads onQTClick and id at click time, so later setOnQTClick or setId calls
        // take effect. A null onQTClick throws NullPointerException only when a click arrives.
        onClickListener = new onGridViewItemClickListener()
        {
            @Override
            public void ongvItemClickListener(View view)
            {
                SpecialTypeBean.this.onQTClick.onClick(view, SpecialTypeBean.this.id);
            }
        };
    }

    public int getResId()
    {
    	return this.resId;
    }
    
    public void setResId(int resId)
    {
    	this.resId = resId;
    }
    
    public String getStrText()
    {
    	return this.strText;
    }
    
    public void setStrText(String strText)
    {
    	this.strText = strText;
    }
    
    public onGridViewItemClickListener getOnClickListener()
    {
    	return this.onClickListener;
    }
    
    /**
     * Replacing this listener removes the forwarding to onQTClick.
     */
    public void setOnClickListener(onGridViewItemClickListener onClickListener)
    {
    	this.onClickListener = onClickListener;
    }
    
    public int getId()
    {
    	return this.id;
    }
    
    public void setId(int id)
    {
    	this.id = id;
    }
    
    public boolean isSelected() 
    {
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
    
    /**
     * Returns the selectedDrawable value given to the constructor; there is no setter.
     */
    public int getSelectedClr()
    {
    	return selectedClr;
    }
}
