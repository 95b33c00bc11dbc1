/*
 * Carries the cropped image of an image field; the image is transient and is not serialized.
 */
package belvira.forms.processing.omr.fields;

import belvira.RasterImage;

public class ImageFieldResult extends FieldResult 
{
	public ImageFieldResult()
	{
		super();
	}
	
	private transient RasterImage _image;
	
	public RasterImage getImage()
	{
		return _image;
	}
	public void setImage(RasterImage value)
	{
		_image = value;
	}
}
