/*
 * Runs incremental syncs against the book and collection services and removes downloaded book
 * content locally. checkUpdate reads the last stored book timestamp and requests changes since
 * then. Only when that request succeeds does it request collections. Each success stores the time
 * taken at the start of checkUpdate. deleteContentsOfBooks clears every piece of stored content
 * for each id and then announces the deletion once. updateContentBooks finds stored books with
 * newer incoming content and sends them through that deletion.
 */
package com.evvavik.alqalam.business.app;

import android.content.Context;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.api.webServices.books.BooksApi;
import com.evvavik.alqalam.data.api.webServices.books.BooksCallback;
import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;
import com.evvavik.alqalam.data.api.webServices.collections.CollectionsApi;
import com.evvavik.alqalam.data.api.webServices.collections.CollectionsCallback;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.smart.reader.ContentView;

public class UpdateBooksHelper
{
	/**
	 * Static flag shared by every caller; while it is true, checkUpdate returns without sending
	 * any request.
	 */
	public static boolean isUpdateInProgress;

	public static void checkUpdate(final Context context)
	{
		Log.d("Api: ", "isUpdateInProgress ? " + isUpdateInProgress);
		if (isUpdateInProgress)
		{
			return;
		}
		isUpdateInProgress = true;
		long lastUpdateDate = ApiPreferences.getInstance(context).get(ApiPreferences.BOOK_LAST_UPDATED_DATE);
		// Taken once before any request, so the books mark and the collections mark both get this
		// same start time.
		final long time = new Date().getTime();
		Log.d("Api: ", "lastUpdateDate ? " + lastUpdateDate);
		// A stored -1 means no earlier sync and is sent as null instead of a date.
		BooksApi.getBooks(context, context.getString(R.string.PROJECT_KEY), lastUpdateDate == -1
			? null
			: lastUpdateDate, new BooksCallback()
		{
			@Override
			public void onSuccess(List<BookResponse> pResponse)
			{
				// The mark is stored only on success. After a failure the old date stays, and the
				// next run asks from it again.
				ApiPreferences.getInstance(context).persist(ApiPreferences.BOOK_LAST_UPDATED_DATE, time);
				Log.d("Api: ", "getBooks success, size = " + pResponse.size());
				long lastUpdateDate = ApiPreferences.getInstance(context).get(ApiPreferences.COLLECTION_LAST_UPDATED_DATE);
				// Nested in the books success path, so a failed books request also skips the
				// collections request.
				CollectionsApi.getCollections(context, context.getString(R.string.PROJECT_KEY), lastUpdateDate == -1
					? null
					: lastUpdateDate, new CollectionsCallback()
				{
					@Override
					public void onSuccess(List<CollectionsResponse> pResponse)
					{
						ApiPreferences.getInstance(context).persist(ApiPreferences.COLLECTION_LAST_UPDATED_DATE, time);
					}

					@Override
					public void onFailure()
					{
						Log.i("CollectionsApi", "onFailure");
					}
				});
			}

			@Override
			public void onFailure()
			{
			}
		});
	}


	/**
	 * Null or empty input returns at once and posts no event.
	 */
	public static void deleteContentsOfBooks(List<Integer> booksList){
		if (booksList == null || booksList.isEmpty())return;
		// For each id, the reader content and the dependent tables are cleared before the book row
		// itself and its PDF list entry.
		for (Integer id : booksList){
			ContentView.deleteBook(id);
			ReferencesPersistor.delete(id);
			IndexPersistor.delete(id);
			ChaptersPersistor.delete(id);
			SubjectsPersistor.delete(id);
			VoiceReferencesPersister.delete(id);
			BooksPersistor.remove(id);
			PdfFile.removeFromPdfList(id);
		}
		// Posted once after the loop, carrying the whole list, rather than once per book.
		EventBus.getDefault().post(new Events.RefreshAfterDelete(booksList));

	}

	/**
	 * Only books already stored locally whose incoming content date is strictly later get their
	 * content cleared, and are stored as not downloaded. New ids are skipped. Called before the
	 * incoming books are stored; the sync posts UpdateBookFromDatabase once they are.
	 */
	public static void updateContentBooks(List<Book> bookList){
		List<Integer> idList = new ArrayList<>();
		for (Book book : bookList){
			if (BooksPersistor.idExists(book.getId())) {
				Book myBook = BooksPersistor.getBook(book.getId());
				// Strictly later only. A stored date one day earlier than the incoming one queues
				// the id, while equal dates leave the book untouched. The flag is set on the
				// incoming object, which is the one stored afterwards.
				if (myBook.getContentUpdatedDate().before(book.getContentUpdatedDate())){
					idList.add(myBook.getId());
					book.setTextDownloaded(false);
				}
			}
		}
		// When no book qualified the list is empty, so nothing is deleted and no refresh event is
		// posted.
		deleteContentsOfBooks(idList);
	}


}
