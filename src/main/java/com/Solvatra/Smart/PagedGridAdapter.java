package com.Solvatra.Smart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PagedGrid adapter
 */
public class PagedGridAdapter implements PagedDragDropGridAdapter
{
    private int iconSize;  

    private int gridSize;	
    private int rows;	
    private int spacing;	 

    Context context;  
    PackageManager packageManager;
    GridListDbHelper helper;

    PagedDragDropGrid grid;
    List<ItemList> pages      = new ArrayList<ItemList>();
    public int textColor ;
    /**
     * The constructor
     * 
     * @param context           App context
     * @param grid              The grid container
     * @param pages             The pages
     * @param iconsize          The size of the icon in dp
     */
    public PagedGridAdapter(Context context, PagedDragDropGrid grid, List<ItemList> pages, int iconsize)
    {
        this.context = context;  
        this.grid = grid;
        this.pages = pages;        
        this.iconSize = iconsize;   
        
    }
    /**
     * This method converts the drawable to bitmap
     */
    @NonNull
    private Bitmap drawableToBitmap(@NonNull Drawable drawable)
    {
         Bitmap bitmap;

             // The drawable must report a positive intrinsic width and height, since createBitmap
             // rejects zero or negative sizes.
             bitmap = Bitmap.createBitmap(
                     drawable.getIntrinsicWidth(),
                     drawable.getIntrinsicHeight(),
                     Bitmap.Config.ARGB_8888);
         

         Canvas canvas = new Canvas(bitmap);
         // Bounds match the bitmap so the drawable fills it exactly.
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);

         return bitmap;  
    }
    /**
     * Hook for configuring the layout of an item; currently it does not change the layout
     */
    private void configureLayout(LinearLayout tabContainer) {
    	
    	int sdkVersion = android.os.Build.VERSION.SDK_INT;

    }
   /**
    * This method gets the items in the page	
    */

    private List<AppShortcut> getPageItems(int pageIndex) {
    	// This list is immutable, so callers must not add to the returned value.
    	List<AppShortcut> items = Collections.emptyList();
    	// A page index past the end yields an empty list, so counting a missing page gives 0.
    	if (pages.size() > pageIndex) {
    		items = pages.get(pageIndex).getItems(); 
    	}
    	return items;    	
    }
    /**
     * This method gets the page based on pageIndex
     */
    private ItemList getPage (int pageIndex) {
 
    	return pages.get(pageIndex);
    }
    /**
     * This method gets the item based on the pageindex and index of item
     */
    private AppShortcut getItem(int pageIndex, int index) {
    	// The index is not range checked; past the end the list throws.
    	return getPageItems(pageIndex).get(index);
    }
    /**
     * Returns -1, no resource is used
     */
    @Override
    public int a() {
		return -1;
		
	};
	/**
	 * This method counts the items in the page at particular pageindex
	 */
    @Override
    public int itemCountInPage(int pageIndex) {
		return getPageItems(pageIndex).size();
		
	};
	
	/**
     * This method loads the view of an item in the page
     */
    @Override
    public View view(int pageIndex, int index) {
    	
    	LinearLayout tabContainer = new LinearLayout(context);   
        tabContainer.setOrientation(LinearLayout.VERTICAL);        
		// Screen density, used to convert dp values to pixels
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager)
        context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        float convertPixelToDP = metrics.density;

         // Icon
        ImageView imageView = new ImageView(context);
        AppShortcut item = getItem(pageIndex, index);
        imageView.setImageBitmap(drawableToBitmap(item.getIcon()));
        
        imageView.setPadding(5,5,5,5);
               ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
        		   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);            


        imageView.setLayoutParams(imageParams);                	            
        
        tabContainer.addView(imageView);                    
		// The cast holds only after addView, because LinearLayout converts the plain ViewGroup
		// params to LinearLayout.LayoutParams when the child is added; reading them first would
		// fail.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams(); 
		params.gravity = Gravity.CENTER;
		// This will cause the width and height of the image to change depending on the screen which is good when we have separate HDPI assets
		params.width = (int) (iconSize * (convertPixelToDP ));
		params.height = (int) (iconSize * (convertPixelToDP ));
		imageView.setLayoutParams(params);
		
		// TextView
		TextView textView = new TextView(context);
		textView.setTag("text");
		textView.setText(item.getAppName());
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParams);
		
		tabContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
        	configureLayout(tabContainer);
    		
            tabContainer.setClickable(true);
            tabContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return grid.onLongClick(view);
                }
            });
		// Added after the icon so the label sits below it in the vertical layout.
		tabContainer.addView(textView);
		
		// Set as LinearLayout.LayoutParams above, so this cast holds and the value is never null
		// here.
		params = (LinearLayout.LayoutParams) tabContainer.getLayoutParams(); 
		int spacing = 10;
		
		// Width is (iconSize + 10) dp and height (iconSize + 20) dp; e.g. iconSize 48 at density
		// 1.5 gives 87 by 102 pixels, truncated by the int cast.
		params.width = (int) ((iconSize + spacing) * convertPixelToDP );
		params.height = (int) ((iconSize + spacing + spacing) * convertPixelToDP );
		params.bottomMargin = (int)(2.0f * convertPixelToDP);
		tabContainer.setLayoutParams(params);
    	
        return tabContainer;
   
 
	 };
    /**
     * This method will swap the one item with other based on the pageindex and current index and target index
     */
	@Override
    public void swapItems(int pageIndex, int currentIndex, int targetIndex) {
        ItemList page = getPage(pageIndex);   
        page.swap(currentIndex, targetIndex);
        
    }
	
	/**
	 * This method initialize the grid view values
	 */
	@Override
	public void initGridValues(int iconSize, int rows, int spacing, int gridSize) {
		 
	        // gridSize also sets the per-page limit of gridSize² items used by addItem and
	        // loadPages.
	        this.iconSize = iconSize;
	        this.rows = rows;
	        this.spacing = spacing;
	        this.gridSize = gridSize;
	        
	 };
	 
	 /**
	  * This method will add the one more item in the total item list 
	  */
	public void addItem(int pageIndex, AppShortcut item) {
		 
		int count = itemCountInPage(grid.currentPage());
		// A page holds at most gridSize² items, e.g. 16 for gridSize 4; when full, nothing
		// changes.
		if (count >= Math.pow(gridSize, 2)) {
			
			return;
		}   
		List<ItemList> backupList = new ArrayList<ItemList>();
		backupList.addAll(pages);
		ItemList itemList = new ItemList();
		itemList = backupList.get(pageIndex);
		List<AppShortcut> backupItems = new ArrayList<AppShortcut>();
		backupItems = itemList.getItems();
		List<AppShortcut> origBackup = new ArrayList<AppShortcut>();
		// The snapshot is taken before grid.clearPage(pageIndex) runs so the same items can be
		// added back afterwards.
		origBackup.addAll(backupItems);

		grid.clearPage(pageIndex); 

		backupItems.addAll(origBackup); 
		
		backupItems.add(item); 
		
		// Refilled from backupList, which holds the same ItemList objects copied before the grid
		// call.
		pages.clear(); 
		pages.addAll(backupList); 
		
	 }
	 /**
	  * This method will add the one more page; when add is set, the items of the
	  * pages from pageIndex onward are moved one page forward
	  */
	public void addPage(int pageIndex, boolean add) {
		 
		ItemList item = new ItemList();
		// The new, empty page is always appended last, so moving items forward always has a next
		// page to land in.
		pages.add(item);  
		int page = pageCount();
		if (add) {
			// Walks backward from the page before the new one, so each page's items move on before
			// the earlier page's items arrive.
			page -= 2;
			for (; page >= pageIndex; page--) {
				int itemCount = itemCountInPage(page);
				// itemCount is read once before the loop and every move takes index 0.
				for (int n = 0; n < itemCount; n++) {
					moveItemToNextPage(page, 0);
				}
			}
		}
		 
	 };

	@Override
	public int getPageWidth(int pageIndex) {
		return 0;
		
	};
	
	@Override
	public void moveItemToPreviousPage(int pageIndex, int targetIndex) {
		 int previous = pageIndex - 1;
		 
		 // On the first page there is no previous page and nothing moves.
		 if (previous >= 0) {
			 ItemList currentPage = getPage(pageIndex);
			 ItemList targetPage = getPage(previous);
			 
			 AppShortcut item = currentPage.takeAt(targetIndex);
			 targetPage.addItem(item);
		 }
		 
		
		 
	 };
	/**
	  * This method return the size of pages
	  */
	@Override
	public int pageCount() {
		return pages.size();
		
	};


	/**
	  * This method moves an item from the page to the next page
	  */
	@Override
	public void moveItemToNextPage(int pageIndex, int targetIndex) {
		 int next = pageIndex + 1; 
		 
		 // On the last page there is no next page and nothing moves.
		 if (next < pageCount()) {
			 ItemList currentPage = getPage(pageIndex);
			 ItemList targetPage = getPage(next);
			 
			 AppShortcut item = currentPage.takeAt(targetIndex);
			 targetPage.addItem(item);
		 } 
	};

	/**
	 * Returns -1, no resource is used
	 */
	@Override
	public int d() {
		return -1; 
		
	};
	@Override
	public int deleteDropZoneLocation() {
		return 2;
	};

	/**
	 * This method removes the item at the given index of the page
	 */
	@Override
	public void deleteItem(int pageIndex, int index) {
		ItemList currentPage = getPage(pageIndex);
		 currentPage.removeAt(index);

	};
	

	 @Override
	 public Object getItemAt(int pageIndex, int index) {
		 ItemList currentPage = getPage(pageIndex);
		return currentPage.getItems().get(index);
	 };
	 	/**
	 	 * This method will delete the current page from pages list
	 	 */
	 public void removePage(int pageIndex) {
		 
		 int currentPage = grid.currentPage();		 
		 grid.clearPage(currentPage);		 
		 
		  // The last remaining page is never removed, so pages keeps at least one entry.
		  if (pageCount() > 1) {
			  // grid.currentPage() is an int, so this is List.remove by position, read again after
			  // grid.clearPage.
			  pages.remove(grid.currentPage());	 
		  }		  
		
		  // Keeps the grid's index within range after a page is removed.
		  if (pageCount() - 1 < grid.currentPage()) {
			  grid.scrollToPage(pageCount() - 1); 
		  }
		 
	 }
	 @Override
	 public boolean showRemoveDropZone() {
		 return true;		 
	 }
	 
	 @Override
	 public boolean disableZoomAnimationsOnChangePage() {
		 return true;		 
	 }
	 
	 /**
	  * This method returns the number of columns in grid
	  */
	@Override
	public int columnCount() {
		return gridSize;
		
	};	
	
	/**
	  * This method returns the number of rows in grid
	  */
	@Override
	public int rowCount() {
		
		return rows;		
	};
	/**
	  * This method returns the list of Pages
	  */  
	
	public List<ItemList> getPages() {
		// Returns the adapter's own list, so changes through it affect the adapter.
		return pages;
	}
	/**
	  * This method will load the pages
	  */  
	 public void loadPages(List<ItemList> oldPages, ArrayList<AppListItem> appInfo, int position, boolean increase) {
		 
		 List<ItemList> origBackup = new ArrayList<ItemList>();		 
		 List<AppShortcut> backupList = new ArrayList<AppShortcut>();
		 List<ItemList> pageItemsBackup = new ArrayList<ItemList>();
		 ApplicationInfo applicationInfo = null;
		 Intent launchIntent = new Intent();	
		 
		 if (increase) {
			 packageManager = context.getPackageManager();
			 Intent  launchAppIntent = new Intent(Intent.ACTION_MAIN,null);
			 launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
             List<ResolveInfo> activityInfoList = packageManager.queryIntentActivities(launchAppIntent,0);
             Collections.sort(activityInfoList, new ResolveInfo.DisplayNameComparator(packageManager));
             
             // position must be a valid index into appInfo; get throws otherwise.
             try {
                 applicationInfo = packageManager.getApplicationInfo(appInfo.get(position).pkgName, 0);
             } catch (PackageManager.NameNotFoundException e) {
            	 e.printStackTrace();
            	 // Nothing to launch: the pages stay as they are.
            	 return;
			}
					 		 		
					 		 	
		 	if (applicationInfo != null) {

		 		
		 		launchIntent.setAction(Intent.ACTION_MAIN);
		 		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);		
		 		launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 		launchIntent.setComponent(new ComponentName(appInfo.get(position).pkgName, appInfo.get(position).actName));
		 		
		 	}							
		 
		 }
		 origBackup.addAll(getPages());	
		 
		 // Every page is rebuilt into a new ItemList with a new item list, so the result shares no
		 // lists with the old pages.
		 for (int j = 0; j < origBackup.size(); j++) {
			 ItemList itemList = new ItemList(); 
			 backupList = new ArrayList<AppShortcut>();
				for(int i = 0; i < origBackup.get(j).getItems().size(); i++) {				 
					backupList.add(origBackup.get(j).getItems().get(i));       
				}   
			 // The new shortcut goes only to the page at grid.currentPage(), and only while it holds
			 // fewer than gridSize² items; otherwise it is dropped.
			 if (j == grid.currentPage() && increase && origBackup.get(j).getItems().size () < Math.pow(gridSize, 2)) {

				 long an_id = 0;
				 AppShortcut shortcutIntent = new AppShortcut(an_id, grid.currentPage(), appInfo.get(position).label, appInfo.get(position).pkgName, appInfo.get(position).actName, appInfo.get(position).icon, appInfo.get(position).rowId, appInfo.get(position).sortOrder, launchIntent);
				 backupList.add(shortcutIntent);
			 }
			 itemList.setItems(backupList);   
			 
			 pageItemsBackup.add(itemList);
		}
		 
		 // Runs for every page before the pages are replaced.
		 for (int n = 0; n < pageItemsBackup.size(); n++) {
			 grid.clearPage(n);
		 }		 
		 
		 pages.clear();
		 pages.addAll(pageItemsBackup); 
		 // Re-attaching makes the grid rebuild its views from the new pages.
		 grid.setAdapter(this);				 

	 };

		/**
		  * This method only for debugging purpose	  
		  */  
	@Override
	public void printLayout() {
		int count = 0;
		// Logs each page number followed by the ids of its items.
		for (ItemList list : pages) {
			Log.d("Page", Integer.toString(count++));
			for (AppShortcut item1 : list.getItems()) {
				Log.d("Item", Long.toString(item1.getId()));
				
			}		
			
		}
		
	}

}
