/*
 * Keeps a form's pages in order, numbered from 1, and builds each new page from a scanned image.
 * addPage detects the OMR grid and rejects images without one; on template forms with
 * auto-estimate on, it also fills in missing marks. setOwner passes the owner on to every page,
 * and dispose releases the page images.
 */
package belvira.forms.processing.omr;

import java.util.ArrayList;

import belvira.ArgumentOutOfRangeException;
import belvira.RasterImage;

public class Pages extends ArrayList<Page>
{
	private IForm _owner;

	public IForm getOwner()
	{
		return _owner;
	}
	void setOwner(IForm value)
	{
		this._owner = value;
		for (Page page : this)
			page.setOwner(value);
	}

	public void dispose()
	{
		for (Page page : this)
		{
			// Images are set to null after disposal, so a repeated call skips them.
			if (page._image != null)
			{
				page._image.dispose();
				page._image = null;
			}
		}
	}
	
	private Pages()
	{
		
	}
	
	Pages(IForm owner)
	{
		_owner = owner;
	}

	/**
	 * Create a new page in the forms pages collection
	 */
	public Page addPage(RasterImage pageImage)
	{
		// The page keeps its own clone, and the caller still owns pageImage.
		Page page = new Page(this.getOwner());
		page.setImage(pageImage.clone());
		page.setPageNumber(this.size() + 1);
		page.setOmrDataObject(new OmrObject());
		page.getOmrDataObject().setIsExtendedForm(true);
		page.getOmrDataObject().fillOmrData(pageImage, false);
		// When no grid is detected, the clone is freed and the page is not added.
		if(page.getOmrDataObject().getObjectOmrGrid() == null)
		{
			page._image.dispose();
			return null;
		}
		page.getOmrDataObject().setWidth(pageImage.getWidth());
		page.getOmrDataObject().setHeight(pageImage.getHeight());
		page.getOmrDataObject().setPageNumber(page.getPageNumber());
		if ((page.getOmrDataObject().getObjectOmrGrid() != null) && (page.getIsTemplatePage()) && (((ITemplateForm)this._owner).getAutoEstimateMissingOmr()))		
			page.estimateMissingMarks();		
		this.add(page);
		return page;
	}

	public Page getPage(int pageNumber)
	{
		for (Page page : this)
		{
			if (page.getPageNumber() == pageNumber)
				return page;
		}
		// Pages are matched by their stored page number, not by list position.
		throw new ArgumentOutOfRangeException("PageNumber", pageNumber, "Invalid Page Number");
	}
	
	public void update()
	{
		// Renumbers pages 1 to n by their list position, for example after a page is removed.
		for (int i = 0; i < this.size(); i++)
		{
			this.get(i).setPageNumber(i + 1);
		}
	}
}
