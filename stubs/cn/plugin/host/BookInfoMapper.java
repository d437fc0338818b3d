// Stands in for the plugin host's book mapping (cn.plugin.host): a book in the form the host reads.
package cn.plugin.host;

import android.os.Bundle;

import com.tormedex.bean.BookInfo;

public class BookInfoMapper {

	public static Object map(BookInfo book) {
		Bundle b = new Bundle();
		b.putString("bookId", book.bookid);
		b.putString("bookName", book.bookname);
		b.putString("author", book.author);
		b.putString("coverUrl", book.coverurl);
		b.putString("chapterId", book.currentCatelogId);
		return b;
	}
}
