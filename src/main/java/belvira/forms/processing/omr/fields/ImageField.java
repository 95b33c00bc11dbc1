/*
 * Crops the aligned field region from a page into a result image.
 */
package belvira.forms.processing.omr.fields;

import belvira.LeadRect;
import belvira.RasterImage;
import belvira.RasterViewPerspective;
import belvira.forms.processing.omr.OmrEngine;
import belvira.forms.processing.omr.OmrPageAlignment;

public class ImageField extends Field 
{
	private ImageFieldResult _result;

	@Override
	public FieldResult getResult() 
	{
		return _result;
	}

	@Override
	void setResult(FieldResult value) 
	{
		_result = (ImageFieldResult)value;
	}

	@Override
	public Object clone() 
	{
		ImageField temp = new ImageField();
		{
			temp.setName(getName());
			temp.setBounds(getBounds());
			temp.setId(getId());
		}

		return temp;
	}

	@Override
	public void process(OmrEngine omrEngine, RasterImage page,	OmrPageAlignment pageAlignment) 
	{
		// An empty aligned rectangle ends processing without creating a result, so getResult keeps
		// its earlier value.
		LeadRect alignedRect = pageAlignment.alignRectangle(this.getBounds());
		if (alignedRect.isEmpty())
			return;

		LeadRect rect = page.rectangleToImage(RasterViewPerspective.TOP_LEFT, alignedRect);
		// The field's own bounds are replaced by the image-space rectangle, so a later call aligns
		// from these bounds.
		setBounds(new LeadRect(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight()));

		_result = new ImageFieldResult();
		_result.setImage(page.clone(rect));

		// Status stays FAILED, the default, when cloning yields no image.
		if (_result.getImage() != null)
			_result.setStatus(FieldStatus.SUCCESS);
	}
}
