/*
 * Supplies the picture views for the ribbon from three parallel lists of item types, texts and
 * image ids, kept in step. The constructors and add methods append one entry per item to each
 * list, clearItems empties all three, and getView builds a fresh ImageView for a position, picks
 * its picture and size from the type and tags it with the text. Sizes are given in dp and turned
 * into pixels with the screen density.
 */
package com.soltano.health;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class InfiniteGalleryResourceAdapter extends BaseAdapter { 
	/**
	 * Default size in dp when no width or height was given, as with the two-argument constructor.
	 */
	private static final int G_ITEM_WIDTH = 50; 
	private static final int G_ITEM_WIDTH_T = 40; 
	
	private static final int G_ITEM_HEIGHT = 50; 
	private static final int G_ITEM_HEIGHT_T = 40; 
	
	private int width = 0; 
	private int height = 0; 
	
	private int imageWidth; 
	private int imageHeight; 
	
	private Context mContext; 
	private ArrayList < String > texts; 
	private ArrayList < String > imageIds; 
	private ArrayList < Integer > types; 
	private ImageLoader imageLoader;
	
	public InfiniteGalleryResourceAdapter( Context context, ArrayList < RibbonItem > items ) { 
	
		if( types == null ) { 
		    types = new ArrayList < Integer > ();
		} 
		
		if( texts == null ) { 
		    texts = new ArrayList < String > ();
		} 
		
		if( imageIds == null ) { 
		    imageIds = new ArrayList < String > ();
		} 
		
		// Entry i of types, texts and imageIds always describes the same item; getView relies on
		// this shared index.
		for( int index = 0; index < items.size(); index ++ ) { 
		    types.add( items.get( index ).getType() );
		    texts.add( items.get( index ).getText() );
		    imageIds.add( items.get( index ).getImage() );
		} 
		
		mContext = context; 
		
		imageLoader = new ImageLoader(mContext); 
	}
	
	public InfiniteGalleryResourceAdapter( Context context, ArrayList < RibbonItem > items, int width, int height ) { 
	
		if( types == null ) { 
		    types = new ArrayList < Integer > ();
		} 
		
		if( texts == null ) { 
		    texts = new ArrayList < String > ();
		} 
		
		if( imageIds == null ) { 
		    imageIds = new ArrayList < String > ();
		} 
		
		for( int index = 0; index < items.size(); index ++ ) { 
		    types.add( items.get( index ).getType() );
		    texts.add( items.get( index ).getText() );
		    imageIds.add( items.get( index ).getImage() );
		} 
		
		mContext = context; 
		
		imageLoader = new ImageLoader(mContext); 
		
		this.width = width; 
		this.height = height; 
	}
	
	public void addItem( RibbonItem item ) { 
	    types.add( item.getType() );
	    texts.add( item.getText() );
	    imageIds.add( item.getImage() );
	}
	
	public void addItems( ArrayList < RibbonItem > items ) { 
		for( int index = 0; index < items.size(); index ++ ) { 
		    types.add( items.get( index ).getType() );
		    texts.add( items.get( index ).getText() );
		    imageIds.add( items.get( index ).getImage() );
		} 
	}

	public void clearItems() {
		types.clear();
		texts.clear();
		imageIds.clear();
	}
	
	/**
	 * The count comes from imageIds alone, which stays the same length as the other two lists.
	 */
	public int getCount() { 
		return imageIds == null ? 0 : imageIds.size(); 
	}
	
	public Object getItem( int position ) { 
		// Item and id are both just the position.
		return position; 
	}
	
	public long getItemId( int position ) { 
		return position; 
	} 
	public View getView( int position, View convertView, ViewGroup parent ) { 
	    // A new ImageView is made on each call; convertView is not reused.
	    ImageView imageView = getImageView(); 
	
	    try { 
			if( imageIds.size() != 0 ) { 
			    // Positions past the end wrap round: with 5 items, position 7 shows item 2.
			    int itemPos = position % imageIds.size(); 
			    
			    if( types.get( itemPos ) == 2 ) { 
			    	// Type 2 loads a remote picture whose address is the item's image id set
			    	// between two string resources, drawn 5 dp smaller than the cell on each axis.
			    	imageLoader.DisplayImage(mContext.getString(R.string.FB_ImageBase) + imageIds.get(itemPos) + mContext.getString(R.string.FB_ImageBaseAppend), imageView, true); 
			        
			        imageView.setScaleType( ImageView.ScaleType.FIT_XY ); 
			        ViewGroup.LayoutParams params = imageView.getLayoutParams(); 
			        
			        // Example: with no width given, 50 - 5 = 45 dp, which at density 2.0 is 90
			        // pixels.
			        params.width = convertToPix( mContext, ( width == 0 ? G_ITEM_WIDTH : width ) - 5 ); 
			        params.height = convertToPix( mContext, ( height == 0 ? G_ITEM_HEIGHT : height ) - 5 ); 
			        imageView.setLayoutParams( params ); 
			    } else if( types.get( itemPos ) == 5 ) { 
			    	// Type 5 looks up a bundled drawable by the name held in the image id.
			    	imageView.setImageResource(AADEUtil.getImageId(mContext, imageIds.get(itemPos)));
			    	imageView.setScaleType( ImageView.ScaleType.FIT_XY ); 
			        ViewGroup.LayoutParams params = imageView.getLayoutParams(); 
			        
			        params.width = convertToPix( mContext, ( width == 0 ? G_ITEM_WIDTH : width ) - 5 ); 
			        params.height = convertToPix( mContext, ( height == 0 ? G_ITEM_HEIGHT : height ) - 5 );
			    } else { 
			        imageView.setScaleType( ImageView.ScaleType.FIT_XY ); 
			        ViewGroup.LayoutParams params = imageView.getLayoutParams(); 
			        
			        // All other types fill the full cell with a stock avatar: 3 and 4 pick their
			        // own drawables, and 1 or any other type the default.
			        params.width = convertToPix( mContext, width == 0 ? G_ITEM_WIDTH : width ); 
			        params.height = convertToPix( mContext, height == 0 ? G_ITEM_HEIGHT : height ); 
			        imageView.setLayoutParams( params ); 
			        
			        if( types.get( itemPos ) == 1 ) { 
			            imageView.setImageResource(AADEUtil.getImageId(mContext, "avatar_default"));
			        } else if( types.get( itemPos ) == 3 ) { 
			        	imageView.setImageResource(AADEUtil.getImageId(mContext, "avatar_fem"));
			        } else if( types.get( itemPos ) == 4 ) { 
			        	imageView.setImageResource(AADEUtil.getImageId(mContext, "avatar_masc"));
			        } else { 
			        	imageView.setImageResource(AADEUtil.getImageId(mContext, "avatar_default"));
			        } 
			    } 
			    
			    // The text is stored as the view's tag, where a handler that receives the view can
			    // read it.
			    imageView.setTag( texts.get( itemPos ) ); 
			} 
	    } catch( OutOfMemoryError error ) { 
	    } 
	    // If memory ran out while setting the picture, the view is still returned as it stood.
	    return imageView; 
	}
	
	private ImageView getImageView() { 
	    setImageDimensions();
	
	    ImageView imageView = new ImageView( mContext ); 
	    imageView.setLayoutParams( new Gallery.LayoutParams( imageWidth, imageHeight ) ); 
	    imageView.setScaleType( ImageView.ScaleType.FIT_XY ); 
	    return imageView; 
	}
	
	private void setImageDimensions() { 
		// Worked out once, on the first view, then reused; width and height do not change after
		// construction.
		if( imageWidth == 0 || imageHeight == 0 ) { 
		    imageWidth = convertToPix( mContext, width == 0 ? G_ITEM_WIDTH : width ); 
		    imageHeight = convertToPix( mContext, height == 0 ? G_ITEM_HEIGHT : height ); 
		} 
	}
	
	public static int convertToPix( Context context, int sizeInDips ) { 
	    Resources r = context.getResources(); 
	    float scale = r.getDisplayMetrics().density; 
	    // Pixels are dp times density, truncated: 50 dp at density 1.5 gives 75.
	    return (int) (sizeInDips * scale); 
	}
}
