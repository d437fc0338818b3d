/*
 * Lays out the bookshelf as a three-column grid inside a list, where row i shows entries i*3 to
 * i*3+2 of bookList. setData fills bookList, adds the add-book entry and possibly an advert entry,
 * and fixes the row count; getView binds each cell through BookItemHolder.bind. A cover tap goes
 * to BookClickListener, which uses lastClickTime and bookView here and may call openBook. Manager
 * mode, read from HomeShelfFragment.mInstance, switches cells to selection, and the check-state
 * methods share blnIsChecked on the same BookInfo objects. Books with isUpdate 2 are counted in
 * newBookIds and shown on the badge view.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.activity.MainActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.service.BaseUrlUtil;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.LocalBitmapLoader;
import com.tormedex.view.BookView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架列表
 *
 */
public class BookShelfAdapter extends BaseAdapter {
    
    /**
     * Cells per row; the three view ids in bookViewIds, the constructor loop and the index
     * arithmetic in getView also assume three.
     */
    private final int columnCount = 3;        //列数(3列)
    
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Holds the BookInfo entries, including the add and advert entries that setData inserts. It is
     * refilled in place, never reassigned, so the list returned by getBookList stays current.
     */
    private List bookList = new ArrayList();
    /**
     * Number of list rows, never below 3 after setData; getCount reports this value, not the
     * number of books.
     */
    private int rowCount = 0;    //行数
    Context context;

    /**
     * Ids of updated books found while binding; its size is the number on the badge. setData
     * empties it and it only grows as cells bind, so the badge counts updated books on rows bound
     * so far.
     */
    private List newBookIds;
    /**
     * Null until setCountView receives a TextView; while it is null, bind neither adds ids to
     * newBookIds nor changes a badge.
     */
    private TextView badgeView;

    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private LocalBitmapLoader bitmapLoader;
    
    public BookShelfAdapter (Context context) {
        super();
        this.context = context;
        newBookIds = new ArrayList<>();
        // Covers fetched by the image loader are cached in memory and on disk, scaled exactly to
        // the view and decoded as RGB_565. An empty URI or a failed load shows the default shelf
        // icon.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.aa_shelf_icon_default)
            .showImageOnFail(R.drawable.aa_shelf_icon_default).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();
    }
    
    /**
     * Time of the last accepted book open, shared by every BookClickListener of this adapter so
     * that taps within one second of it are dropped.
     */
    long lastClickTime;

    
    /**
     * BookView of the book last tapped to open; OpenBookRunnable runs its open animation after a
     * remote chapter load.
     */
    BookView bookView;

    
    public class BookRowHolder {
        
        public BookItemHolder[] items = new BookItemHolder[columnCount];
        final int[] bookViewIds = new int[] {R.id.layout_book1, R.id.layout_book2, R.id.layout_book3};
        
        BookRowHolder (View view) {
            // One BookItemHolder per layout cell, in the order of bookViewIds.
            for (int i = 0; i < 3; i++) {
                items[i] = new BookItemHolder(view.findViewById(bookViewIds[i]));
            }
        }
        
        public class BookItemHolder {
            public ImageView coverView;
            ImageView coverClickView;
            public BookView bookView;
            View container;
            final TextView titleView;
            TextView subTitleView;
            CheckBox checkBox;
            ImageView newFlag, downFlag, freeFlag;
            
            BookItemHolder (View parent) {
                container = parent.findViewById(R.id.vBook);
                titleView = (TextView) parent.findViewById(R.id.tvBook);
                subTitleView = (TextView) parent.findViewById(R.id.vBook_text);
                coverView = (ImageView) parent.findViewById(R.id.ivBookImg);
                coverClickView = (ImageView) parent.findViewById(R.id.ivBookImg_click);
                
                checkBox = (CheckBox) parent.findViewById(R.id.cbBookSelect);
                
                newFlag = (ImageView) parent.findViewById(R.id.ivBookNewFlag);
                downFlag = (ImageView) parent.findViewById(R.id.ivBookDownFlag);
                freeFlag = (ImageView) parent.findViewById(R.id.ivBookFreeFlag);
                bookView = (BookView) parent.findViewById(R.id.cover_book_view);
            }
            
            /**
             * Every visibility is set again here because cells are recycled across rows and data
             * changes. The three branches cover the add entry, the advert entry and a real book.
             */
            void bind (BookInfo item) {
                coverView.setTag(item.bookid);
                bookView.setTag(item.bookid);
                container.setVisibility(View.VISIBLE);
                bookView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                coverClickView.setVisibility(View.VISIBLE);
                coverClickView.setBackgroundResource(R.drawable.com_bookshelf_item_selector);
                
                
                if (item.isAddButton()) {
                    //添加按钮
                    titleView.setVisibility(View.INVISIBLE);
                    subTitleView.setVisibility(View.INVISIBLE);
                    
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ab_shelf_add_book);
                    coverView.setImageDrawable(drawable);
                    coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    
                    // In manager mode the add entry's cover and tap area are removed, so it cannot
                    // be tapped while books are being selected.
                    if (HomeShelfFragment.mInstance.isOpenManager()) {
                        coverView.setVisibility(View.GONE);
                        coverClickView.setVisibility(View.GONE);
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                        coverClickView.setVisibility(View.VISIBLE);
                    }
                    
                    checkBox.setVisibility(View.INVISIBLE);
                    newFlag.setVisibility(View.INVISIBLE);
                    downFlag.setVisibility(View.INVISIBLE);
                    freeFlag.setVisibility(View.INVISIBLE);
                }
                else if ("advert".equals(item.bookname) && !item.isAddButton()) {
                	titleView.setVisibility(View.INVISIBLE);
                    subTitleView.setVisibility(View.INVISIBLE);
                    
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ab_shelf_jj_activity);
                    coverView.setImageDrawable(drawable);
                    coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    
                    if (HomeShelfFragment.mInstance.isOpenManager()) {
                        coverView.setVisibility(View.GONE);
                        coverClickView.setVisibility(View.GONE);
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                        coverClickView.setVisibility(View.VISIBLE);
                    }
                    
                    checkBox.setVisibility(View.INVISIBLE);
                    newFlag.setVisibility(View.INVISIBLE);
                    downFlag.setVisibility(View.INVISIBLE);
                    freeFlag.setVisibility(View.INVISIBLE);
                }
                else {
                    //书籍
                    
                    if (HomeShelfFragment.mInstance.isOpenManager()) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(item.blnIsChecked);
                        if (item.blnIsChecked) {
                            coverClickView.setBackgroundResource(R.color.shelf_edit_mode_checked_bg);
                        }
                    } else {
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    // At most one corner flag shows. Off-shelf wins over free, and the update flag
                    // is considered only when neither of those applies.
                    if (BaseUrlUtil.isOffShelf(item.marketStatus)) {
                        downFlag.setVisibility(View.VISIBLE);
                        freeFlag.setVisibility(View.INVISIBLE);
                        newFlag.setVisibility(View.INVISIBLE);
                    } else if (BaseUrlUtil.isFreeStatus(item.marketStatus)) {
                        downFlag.setVisibility(View.INVISIBLE);
                        freeFlag.setVisibility(View.VISIBLE);
                        newFlag.setVisibility(View.INVISIBLE);
                    } else {
                        downFlag.setVisibility(View.INVISIBLE);
                        freeFlag.setVisibility(View.INVISIBLE);
                        //更新红点
                        if (item.isUpdate == 2) {
                            newFlag.setVisibility(View.VISIBLE);
                            if (badgeView != null && !newBookIds.contains(item.bookid)) {
                                newBookIds.add(item.bookid);
                                badgeView.setVisibility(View.VISIBLE);
                                badgeView.setText(newBookIds.size() + "");
                            }
                        } else {
                            newFlag.setVisibility(View.INVISIBLE);
                            // A book that is no longer updated is taken off the count, and the
                            // badge hides once the count reaches zero.
                            if (newBookIds.contains(item.bookid) && (badgeView != null)) {
                                newBookIds.remove(item.bookid);
                                badgeView.setText(newBookIds.size() + "");
                            }
                            if (newBookIds.size() <= 0 && (badgeView != null)) {
                                badgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    
                    bindTitle(item, titleView, subTitleView);
                    loadCover(item, coverView);
                    bindCheckBox(checkBox, item);
                }
                
                // Listeners are rebound on every bind so that a recycled cell always acts on its
                // current item.
                bindClick(coverClickView, coverView, bookView, checkBox, item);
            
            }
            
        }
    }
    
    /**
     * 设置红点视图
     */
    public void setCountView(int position, View countView) {
        // Views that are not a TextView are ignored and any earlier badge view is kept; position
        // is not used.
        if (countView instanceof TextView) {
            badgeView = (TextView) countView;
        }
    }
    

    /**
     * 显示标题
     */
    private void bindTitle(BookInfo item, TextView titleLabel, TextView textView) {
        // The text under the cover shows the name whenever there is one; titleLabel shows the name
        // only for books with bookfrom 2.
        if (!TextUtils.isEmpty(item.bookname)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.bookname + "");
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        
        if (2 == item.bookfrom) {
            if (!TextUtils.isEmpty(item.bookname)) {
                titleLabel.setText(item.bookname);
                titleLabel.setVisibility(View.VISIBLE);
            } else {
                titleLabel.setVisibility(View.INVISIBLE);
            }
        } else {
            titleLabel.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 绑定按钮
     */
    private void bindCheckBox(CheckBox checkBox, BookInfo item) {
        checkBox.setOnClickListener(new BookCheckClickListener(this, item));
    }

    /**
     * 绑定图书的点击事件
     */
    void bindClick(ImageView coverClickView, final ImageView coverView, final BookView bookView, final CheckBox checkBox, final BookInfo item) {
        coverClickView.setOnClickListener(new BookClickListener(this, item, checkBox, bookView, coverView));
        // The add and advert entries get no long-click handler, which also clears any handler left
        // on a recycled cell.
        if (item.isAddButton() || "advert".equals(item.bookname)) {
            coverClickView.setOnLongClickListener(null);
        } else {
            coverClickView.setOnLongClickListener(new BookLongClickListener(this, item));
        }
    }

    void openBook(final BookInfo bookInfo, CatelogInfo catelogInfo, ImageView coverView) {
        // The adapter must have been built with a MainActivity context; otherwise this cast throws
        // ClassCastException.
        final MainActivity context = (MainActivity) this.context;
        // ShelfLoadCallback closes this dialog in both onFinish and onLoadFail.
        context.showDialog();
        ChapterOrderRequest chapterOrderRequest = new ChapterOrderRequest("3", bookInfo);
        context.mService.requestChapter(bookInfo, catelogInfo, chapterOrderRequest,
			        new ShelfLoadCallback(this, 2, context, context, catelogInfo, coverView));
    }

    /**
     * 加载封面图片
     */
    void loadCover(BookInfo item, ImageView coverView) {
        // A cover URL containing "http" is treated as remote and anything else as a local file
        // path; coverurl must not be null.
        if (item.coverurl.contains("http")) {
            // A copy already in the image loader's disk cache is decoded locally, avoiding a
            // network load.
            File result = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(item.coverurl, imageLoader.getDiskCache());
            if (result != null && result.exists()) {
                // Created on first use and reused for every later cover.
                if (bitmapLoader == null) {
                    bitmapLoader = new LocalBitmapLoader(context, R.drawable.aa_shelf_icon_default);
                }
                Bitmap bitmap = bitmapLoader.loadBitmap(result + "");
                if (bitmap != null && !bitmap.isRecycled()) {
                    coverView.setImageBitmap(bitmap);
                } else {
                    // If the local decode gives no usable bitmap, the image loader decodes the
                    // same cached file itself.
                    imageLoader.displayImage("file://" + result, coverView, displayOptions);
                }
            } else {
                imageLoader.displayImage(item.coverurl, coverView, displayOptions);
            }
         
        } else {
            if (bitmapLoader == null) {
                bitmapLoader = new LocalBitmapLoader(context, R.drawable.aa_shelf_icon_default);
            }
            Bitmap bitmap = bitmapLoader.loadBitmap(item.coverurl);
            if (bitmap != null && !bitmap.isRecycled()) {
                coverView.setImageBitmap(bitmap);
            } else {
                imageLoader.displayImage("file://" + item.coverurl, coverView, displayOptions);
            }
            
        }
    }
    
    /**
     * 设置数据
     */
    public void setData(List list) {
        // A null list becomes an empty one, so the shelf still shows the add entry.
        if (list == null) {
            list = new ArrayList();
        }
        rowCount = 0;
        // The add entry is appended to the list passed in, so the caller's list grows as well.
        BookInfo item = new BookInfo("add", true);
        list.add(item);
        // For one channel code an advert entry is placed first, ahead of every book.
        if ("K101805".equals(DeviceUtil.getChannelCode(context))) {
        	item = new BookInfo("advert", false);
        	list.add(0, item);
        }
        if (list.size() > 0) {
            bookList.clear();
            bookList.addAll(list);
            newBookIds.clear();
        }
        // Rows round up and never drop below 3. For example, 4 books plus the add entry make 5
        // entries, and (5+2)/3 = 2 rows, which is raised to 3; getView hides the surplus cells.
        rowCount = (list.size() + columnCount - 1) / columnCount;
        rowCount = Math.max(rowCount, 3);
    }
    
    /**
     * 设置所有列表中的所有书籍的选择状态
     *
     * @param blnIsChecked 是否选中
     */
    public void setAllChecked(boolean blnIsChecked) {
        // Applied to every entry, including the add and advert entries, and then all rows are
        // rebound.
        for (BookInfo bookInfo : (List<BookInfo>) bookList) {
            if (bookInfo != null) {
                bookInfo.blnIsChecked = blnIsChecked;
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * 判断是否所有列表中的所有书籍都已经被选中
     *
     * @return true所有书籍均被选中
     */
    public boolean isAllChecked() {
        if (bookList != null) {
            for (BookInfo bookInfo : (List<BookInfo>) bookList) {
                // Entries without a bookid are ignored, so a list with no such books yields true.
                if (bookInfo != null && bookInfo.bookid != null && !bookInfo.blnIsChecked) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * 重置列表中bookInfo的选中状态，根据参数中bookInfo的id判断
     *
     * @param bookInfo --根据id重置bookInfo的选择状态
     * @return boolean书籍是否全被选中
     */
    public boolean updateCheckState(BookInfo bookInfo) {
        // Copies the checked state onto entries with the same bookid and, in the same pass, checks
        // whether every entry with a bookid is checked. If the given bookid is null, nothing is
        // compared and true is returned.
        boolean state = false;
        boolean blnIsAllChecked = false;
        if (bookList != null) {
            blnIsAllChecked = true;
            for (BookInfo tempInfo : (List<BookInfo>) bookList) {
                if (tempInfo != null && tempInfo.bookid != null && bookInfo.bookid != null) {
                    if (tempInfo.bookid.equals(bookInfo.bookid)) {
                        tempInfo.blnIsChecked = bookInfo.blnIsChecked;
                    }
                    if (blnIsAllChecked && !tempInfo.blnIsChecked) {
                        blnIsAllChecked = false;
                    }
                }
            }
            state = blnIsAllChecked;
        }
        return state;
    }
    
    public List getBookList() {
        return bookList;
    }
    
    /**
     * 获取列表中所有被勾选的书籍数目
     *
     * @return 被选中的书籍数目
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        if (bookList != null) {
            for (BookInfo bookInfo : (List<BookInfo>) bookList) {
                // Entries without a bookid are never counted.
                if (bookInfo != null && bookInfo.bookid != null && bookInfo.blnIsChecked) {
                    checkedCount++;
                }
            }
        }
        return checkedCount;
    }

    /**
     * Counts rows, not books; each row shows up to three entries.
     */
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        BookRowHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.fr_home_shelf_item, null);
            holder = new BookRowHolder(view);
            view.setTag(holder);
        } else {
            holder = (BookRowHolder) view.getTag();
        }
        
        int maxBookCount = bookList.size();
        //循环3次，绑定3本书
        for (int j = 0; j < 3; j++) {
            // Row i, column j maps to entry i*3+j; for example, row 2, column 1 is entry 7.
            int bookIndex = (i * 3) + j;    //求出图书的索引.
            if (bookIndex < maxBookCount) {
                holder.items[j].bind((BookInfo) bookList.get(bookIndex));
            } else {
                // Cells past the end are made invisible rather than gone, so they keep their
                // layout space in the row.
                holder.items[j].container.setVisibility(View.INVISIBLE);
                holder.items[j].subTitleView.setVisibility(View.INVISIBLE);
            }
        }
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        return view;
    }

}
