/*
 * Routes bookshelf operations to one of three repositories according to the runtime type of the
 * IBook. Book goes to BookRepository, LocalBook to LocalBookRepository and WebBook to
 * WebBookRepository, while progress-only writes for local and web books go to
 * BookProgressRepository. Most methods return the repository's RxJava Observable and only adapt
 * its element type, either copying DTO fields into a DTO<IBook> or collapsing a result DTO to
 * RxVoid. For Book instances, several writes attach a doOnComplete hook that notifies
 * ShelfUploader, so the upload notice follows the repository write and is skipped if that stream
 * errors. List queries are chosen by an integer code, and one code zips all three sources into a
 * single list sorted by most recent reading.
 */
package com.alnedex.hmreader.app.biz.shelf.impl;

import android.app.Application;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxNoResultException;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.shelf.IBookShelfModule;
import com.alnedex.hmreader.app.biz.shelf.ShelfPreferences;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookProgressRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.WebBookRepository;
import com.alnedex.hmreader.app.biz.shelf.sync.CloudBookQuerier;
import com.alnedex.hmreader.app.biz.shelf.sync.ShelfUploader;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Holds no fields of its own: every call fetches repository and uploader singletons through
 * getInstance, so calls share state only through those singletons.
 */
public class BookShelfModuleImpl implements IBookShelfModule {

    /**
     * Clears the menu click records kept in ShelfPreferences each time the module is initialised.
     */
    @Override
    public void init(Application app) {
        ShelfPreferences.getInstance().clearMenuClicks();
    }

    @Override
    public BookShelfView getShelfView() {
        return BookShelfView.newInstance();
    }

    /**
     * 检查书籍
     *
     * @param book 无需判null
     */
    private void checkBook(IBook book) {
        // A null book and one whose isValid() is false fail alike. loadBookDetail lets the
        // IllegalArgumentException propagate, while addBook and unpinBook catch it and return a
        // fallback value.
        if (book == null || !book.isValid()) {
            throw new IllegalArgumentException("book is null or book is invalid");
        }
    }

    /**
     * Performs no write: it looks the book up in the repository that matches its runtime type and
     * returns what that lookup gives. It returns null for invalid books and for types other than
     * the three handled ones.
     */
    @Override
    public IBook addBook(IBook book) {
        IBook ret;
        try {
            checkBook(book);
        } catch (Throwable ignore) {
            return null;
        }
        if (book instanceof Book) {
            // Online books are looked up by id alone, while local and web lookups receive the
            // whole object.
            ret = BookRepository.getInstance().getBook(book.getBookId());
        } else if (book instanceof LocalBook) {
            ret = LocalBookRepository.getInstance().getBook((LocalBook) book);
        } else if (book instanceof WebBook) {
            ret = WebBookRepository.getInstance().getBook((WebBook) book);
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Validation runs before any Observable is built, so a null or invalid book throws at call
     * time rather than through onError. Each branch copies all seven DTO fields into a new
     * DTO<IBook>, because a DTO<Book> cannot be assigned to DTO<IBook> under Java generics.
     */
    @Override
    public Observable<DTO<IBook>> loadBookDetail(IBook book) {
        checkBook(book);
        if (book instanceof Book) {
            return BookRepository.getInstance().loadBookInfo(book.getBookId())
                    .flatMap(new Function<DTO<Book>, ObservableSource<DTO<IBook>>>() {
                        @Override
                        public ObservableSource<DTO<IBook>> apply(DTO<Book> dto) throws Exception {
                            DTO<IBook> ret = new DTO<>();
                            ret.errorType = dto.errorType;
                            ret.data = dto.data;
                            ret.httpCode = dto.httpCode;
                            ret.returnCode = dto.returnCode;
                            ret.message = dto.message;
                            ret.exp = dto.exp;
                            ret.tag = dto.tag;
                            return Observable.just(ret);
                        }
                    });
        } else if (book instanceof LocalBook) {
            return LocalBookRepository.getInstance().loadBookInfo(((LocalBook) book))
                    .flatMap(new Function<DTO<LocalBook>, ObservableSource<DTO<IBook>>>() {
                        @Override
                        public ObservableSource<DTO<IBook>> apply(DTO<LocalBook> dto) throws Exception {
                            DTO<IBook> ret = new DTO<>();
                            ret.errorType = dto.errorType;
                            ret.data = dto.data;
                            ret.httpCode = dto.httpCode;
                            ret.returnCode = dto.returnCode;
                            ret.message = dto.message;
                            ret.exp = dto.exp;
                            ret.tag = dto.tag;
                            return Observable.just(ret);
                        }
                    });
        } else if (book instanceof WebBook) {
            return WebBookRepository.getInstance().loadBookInfo(((WebBook) book))
                    .flatMap(new Function<DTO<WebBook>, ObservableSource<DTO<IBook>>>() {
                        @Override
                        public ObservableSource<DTO<IBook>> apply(DTO<WebBook> dto) throws Exception {
                            DTO<IBook> ret = new DTO<>();
                            ret.errorType = dto.errorType;
                            ret.data = dto.data;
                            ret.httpCode = dto.httpCode;
                            ret.returnCode = dto.returnCode;
                            ret.message = dto.message;
                            ret.exp = dto.exp;
                            ret.tag = dto.tag;
                            return Observable.just(ret);
                        }
                    });
        }
        // Reached only by IBook implementations that are none of the three handled types.
        return null;
    }

    @Override
    public boolean isBookInShelf(String bookId) {
        return BookRepository.getInstance().isOnShelf(bookId);
    }

    /**
     * There is no checkBook call here, so a null book matches no instanceof test and the method
     * returns null.
     */
    @Override
    public Observable<DTO<RxVoid>> syncBook(final IBook book) {
        if (book instanceof Book) {
            return BookRepository.getInstance().addToShelf((Book) book)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Runs in doOnComplete, so the uploader hears about the add only after
                            // the repository stream completes normally, and not at all if it
                            // errors. Local and web adds send no such notice.
                            ShelfUploader.getInstance().onBookAddedToShelf((Book) book);
                        }
                    });
        } else if (book instanceof LocalBook) {
            return LocalBookRepository.getInstance().addToShelf((LocalBook) book);
        } else if (book instanceof WebBook) {
            return WebBookRepository.getInstance().addToShelf((WebBook) book);
        }
        return null;
    }

    /**
     * Makes the same repository call as the LocalBook branch of syncBook.
     */
    @Override
    public Observable<DTO<RxVoid>> addLocalBook(LocalBook book) {
        return LocalBookRepository.getInstance().addToShelf(book);
    }

    /**
     * Deletes by id from BookRepository only, so local or web entries sharing the id are left in
     * place.
     */
    @Override
    public Observable<RxVoid> removeBookById(String bookId) {
        return BookRepository.getInstance().deleteBook(bookId)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * For Book, the delete runs first and the uploader's onBookProgressChanged runs once it
     * completes. For local and web books nothing is removed here; only the book's progress is
     * saved.
     */
    @Override
    public Observable<RxVoid> deleteBook(final IBook book) {
        if (book instanceof Book) {
            return BookRepository.getInstance().deleteBook(book.getBookId())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            ShelfUploader.getInstance().onBookProgressChanged((Book) book);
                        }
                    });
        } else if (book instanceof LocalBook) {
            // The cast requires getProgress() to return a BookProgress, or a ClassCastException is
            // thrown at call time. The flatMap drops the result DTO, so a failure reported inside
            // the DTO still emits RxVoid; only a stream error reaches the subscriber.
            return BookProgressRepository.getInstance().saveProgress((BookProgress) book.getProgress())
                    .flatMap(new Function<DTO<RxVoid>, ObservableSource<RxVoid>>() {
                        @Override
                        public ObservableSource<RxVoid> apply(DTO<RxVoid> dto) throws Exception {
                            return Observable.just(RxVoid.getInstance());
                        }
                    });
        } else if (book instanceof WebBook) {
            return BookProgressRepository.getInstance().saveProgress((BookProgress) book.getProgress())
                    .flatMap(new Function<DTO<RxVoid>, ObservableSource<RxVoid>>() {
                        @Override
                        public ObservableSource<RxVoid> apply(DTO<RxVoid> dto) throws Exception {
                            return Observable.just(RxVoid.getInstance());
                        }
                    });
        }
        return null;
    }

    /**
     * For Book, the reading record is written first and the uploader is then told the progress
     * changed. Local and web books only have their current progress saved.
     */
    @Override
    public Observable<RxVoid> pinBook(final IBook book) {
        if (book instanceof Book) {
            return BookRepository.getInstance().recordReading((Book) book)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            ShelfUploader.getInstance().onBookProgressChanged((Book) book);
                        }
                    });
        } else if (book instanceof LocalBook) {
            return BookProgressRepository.getInstance().saveProgress((BookProgress) book.getProgress())
                    .flatMap(new Function<DTO<RxVoid>, ObservableSource<RxVoid>>() {
                        @Override
                        public ObservableSource<RxVoid> apply(DTO<RxVoid> dto) throws Exception {
                            return Observable.just(RxVoid.getInstance());
                        }
                    });
        } else if (book instanceof WebBook) {
            return BookProgressRepository.getInstance().saveProgress((BookProgress) book.getProgress())
                    .flatMap(new Function<DTO<RxVoid>, ObservableSource<RxVoid>>() {
                        @Override
                        public ObservableSource<RxVoid> apply(DTO<RxVoid> dto) throws Exception {
                            return Observable.just(RxVoid.getInstance());
                        }
                    });
        }
        return null;
    }

    /**
     * Despite taking a Book, this goes straight to BookRepository.deleteBook by id and sends no
     * uploader notice, unlike deleteBook.
     */
    @Override
    public Observable<RxVoid> removeLocalBook(Book book) {
        return BookRepository.getInstance().deleteBook(book.getBookId());
    }

    /**
     * Unlike pinBook, a null or invalid book yields an immediate RxVoid instead of an exception,
     * and so does an unknown type at the end.
     */
    @Override
    public Observable<RxVoid> unpinBook(final IBook book) {
        try {
            checkBook(book);
        } catch (Throwable ignore) {
            return Observable.just(RxVoid.getInstance());
        }
        if (book instanceof Book) {
            // Online books record read progress and then notify the uploader. Local and web books
            // go through their repository's unpinBook, and its DTO is reduced to RxVoid whatever
            // it reports.
            return BookRepository.getInstance().recordReadProgress((Book) book)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            ShelfUploader.getInstance().onBookProgressChanged((Book) book);
                        }
                    });
        } else if (book instanceof LocalBook) {
            return LocalBookRepository.getInstance().unpinBook((LocalBook) book)
                    .flatMap(new Function<DTO<RxVoid>, ObservableSource<RxVoid>>() {
                        @Override
                        public ObservableSource<RxVoid> apply(DTO<RxVoid> dto) throws Exception {
                            return Observable.just(RxVoid.getInstance());
                        }
                    });
        } else if (book instanceof WebBook) {
            return WebBookRepository.getInstance().unpinBook((WebBook) book)
                    .flatMap(new Function<DTO<RxVoid>, ObservableSource<RxVoid>>() {
                        @Override
                        public ObservableSource<RxVoid> apply(DTO<RxVoid> dto) throws Exception {
                            return Observable.just(RxVoid.getInstance());
                        }
                    });
        }
        return Observable.just(RxVoid.getInstance());
    }

    /**
     * The book must already be known to BookRepository. Mapping dto.success() to a Boolean means
     * callers see false both when the id is unknown and when the add reports failure.
     */
    @Override
    public Observable<Boolean> addToShelf(String bookId) {
        Book book = BookRepository.getInstance().getBook(bookId);
        if (book == null) {
            return Observable.just(false);
        }
        return BookRepository.getInstance().addToShelf(book)
                .map(new Function<DTO<RxVoid>, Boolean>() {
                    @Override
                    public Boolean apply(DTO<RxVoid> dto) throws Exception {
                        return dto.success();
                    }
                });
    }

    /**
     * Lookup order is the online repository through loadBookInfo, then local books, then web
     * books. The first match wins, so an id present in several sources resolves to the online
     * book.
     */
    @Override
    public Observable<IBook> findBookById(final String bookId) {
        return BookRepository.getInstance().loadBookInfo(bookId)
                .flatMap(new Function<DTO<Book>, ObservableSource<IBook>>() {
                    @Override
                    public ObservableSource<IBook> apply(DTO<Book> dto) throws Exception {
                        Observable<IBook> observable;
                        if (dto.data != null) {
                            observable = Observable.just((IBook) dto.data);
                        } else {
                            // not an online shelf book: look in local books, then web books
                            LocalBook localBook = new LocalBook();
                            // The probe LocalBook carries only bookId, with every other field left
                            // at its default.
                            localBook.bookId = bookId;
                            IBook found = LocalBookRepository.getInstance().getBook(localBook);
                            if (found == null) {
                                found = WebBookRepository.getInstance().findBookById(bookId);
                            }
                            if (found == null) {
                                // Throwing inside flatMap turns into onError, so subscribers
                                // receive RxNoResultException as an error when no source has the
                                // id.
                                throw RxNoResultException.getInstance();
                            }
                            observable = Observable.just(found);
                        }
                        return observable;
                    }
                });
    }

    /**
     * Covers all three sources, unlike isBookInShelf, which asks only BookRepository. The checks
     * run on the io scheduler and the result is delivered on the Android main thread.
     */
    @Override
    public Observable<Boolean> checkBookExists(final String bookId) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean inShelf = BookRepository.getInstance().isOnShelf(bookId);
                if (!inShelf) {
                    inShelf = LocalBookRepository.getInstance().isOnShelf(bookId);
                }
                // Web books are queried only when both earlier checks were false. For example, if
                // the book is not online but is found locally, true is emitted without asking
                // WebBookRepository.
                RxUtils.onNextAndComplete(emitter,
                        !inShelf ? WebBookRepository.getInstance().isOnShelf(bookId) : inShelf);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Null list data becomes an empty list. The method always emits DTO.success, so any error
     * fields on the repository DTO are not carried into the result.
     */
    private Observable<DTO<List<IBook>>> queryBooksWithoutFilter() {
        return BookRepository.getInstance().listShelfBooks(false)
                .flatMap(new Function<DTO<List<Book>>, ObservableSource<DTO<List<IBook>>>>() {
                    @Override
                    public ObservableSource<DTO<List<IBook>>> apply(DTO<List<Book>> dto) throws Exception {
                        List<Book> shelfBooks;
                        if (dto.data == null) {
                            shelfBooks = new ArrayList<>();
                        } else {
                            shelfBooks = dto.data;
                        }
                        List<IBook> ret = new ArrayList<>(shelfBooks.size());
                        if (!shelfBooks.isEmpty()) {
                            ret.addAll(shelfBooks);
                        }
                        return Observable.just(DTO.success(ret));
                    }
                });
    }

    /**
     * Keeps only shelf books whose isEpubBook() is true. Together with queryNonEpubBooks it splits
     * the same listShelfBooks(false) result into two disjoint lists.
     */
    private Observable<DTO<List<IBook>>> queryEpubBooks() {
        return BookRepository.getInstance().listShelfBooks(false)
                .flatMap(new Function<DTO<List<Book>>, ObservableSource<DTO<List<IBook>>>>() {
                    @Override
                    public ObservableSource<DTO<List<IBook>>> apply(DTO<List<Book>> dto) throws Exception {
                        List<Book> shelfBooks;
                        if (dto.data == null) {
                            shelfBooks = new ArrayList<>();
                        } else {
                            shelfBooks = dto.data;
                        }
                        List<IBook> ret = new ArrayList<>(shelfBooks.size());
                        if (!shelfBooks.isEmpty()) {
                            for (Book book : shelfBooks) {
                                if (book.isEpubBook()) {
                                    ret.add(book);
                                }
                            }
                        }
                        return Observable.just(DTO.success(ret));
                    }
                });
    }

    /**
     * Keeps the complement of queryEpubBooks: shelf books whose isEpubBook() is false.
     */
    private Observable<DTO<List<IBook>>> queryNonEpubBooks() {
        return BookRepository.getInstance().listShelfBooks(false)
                .flatMap(new Function<DTO<List<Book>>, ObservableSource<DTO<List<IBook>>>>() {
                    @Override
                    public ObservableSource<DTO<List<IBook>>> apply(DTO<List<Book>> dto) throws Exception {
                        List<Book> shelfBooks;
                        if (dto.data == null) {
                            shelfBooks = new ArrayList<>();
                        } else {
                            shelfBooks = dto.data;
                        }
                        List<IBook> ret = new ArrayList<>(shelfBooks.size());
                        if (!shelfBooks.isEmpty()) {
                            for (Book book : shelfBooks) {
                                if (!book.isEpubBook()) {
                                    ret.add(book);
                                }
                            }
                        }
                        return Observable.just(DTO.success(ret));
                    }
                });
    }

    /**
     * Keeps local books whose type equals LocalBook.TYPE_TXT. The list is guarded with
     * ListUtils.isNotEmpty before it is iterated.
     */
    private Observable<DTO<List<IBook>>> queryLocalBooksTypeTwo() {
        return LocalBookRepository.getInstance().listBooks()
                .flatMap(new Function<DTO<List<LocalBook>>, ObservableSource<DTO<List<IBook>>>>() {
                    @Override
                    public ObservableSource<DTO<List<IBook>>> apply(DTO<List<LocalBook>> dto) throws Exception {
                        List<IBook> ret = new ArrayList<>(ListUtils.size(dto.data));
                        if (ListUtils.isNotEmpty(dto.data)) {
                            for (LocalBook book : dto.data) {
                                if (book.getType() == LocalBook.TYPE_TXT) {
                                    ret.add(book);
                                }
                            }
                        }
                        return Observable.just(DTO.success(ret));
                    }
                });
    }

    /**
     * Keeps local books whose type equals LocalBook.TYPE_EPUB. Otherwise it is the same as the
     * TYPE_TXT query.
     */
    private Observable<DTO<List<IBook>>> queryLocalBooksTypeFour() {
        return LocalBookRepository.getInstance().listBooks()
                .flatMap(new Function<DTO<List<LocalBook>>, ObservableSource<DTO<List<IBook>>>>() {
                    @Override
                    public ObservableSource<DTO<List<IBook>>> apply(DTO<List<LocalBook>> dto) throws Exception {
                        List<IBook> ret = new ArrayList<>(ListUtils.size(dto.data));
                        if (ListUtils.isNotEmpty(dto.data)) {
                            for (LocalBook book : dto.data) {
                                if (book.getType() == LocalBook.TYPE_EPUB) {
                                    ret.add(book);
                                }
                            }
                        }
                        return Observable.just(DTO.success(ret));
                    }
                });
    }

    /**
     * Returns every local book regardless of type, wrapped as DTO.success.
     */
    private Observable<DTO<List<IBook>>> queryLocalBooksAll() {
        return LocalBookRepository.getInstance().listBooks()
                .flatMap(new Function<DTO<List<LocalBook>>, ObservableSource<DTO<List<IBook>>>>() {
                    @Override
                    public ObservableSource<DTO<List<IBook>>> apply(DTO<List<LocalBook>> dto) throws Exception {
                        List<IBook> ret = new ArrayList<>(ListUtils.size(dto.data));
                        if (ListUtils.isNotEmpty(dto.data)) {
                            ret.addAll(dto.data);
                        }
                        return Observable.just(DTO.success(ret));
                    }
                });
    }

    /**
     * Returns every web book from WebBookRepository, wrapped as DTO.success.
     */
    private Observable<DTO<List<IBook>>> queryWebBooks() {
        return WebBookRepository.getInstance().listBooks()
                .flatMap(new Function<DTO<List<WebBook>>, ObservableSource<DTO<List<IBook>>>>() {
                    @Override
                    public ObservableSource<DTO<List<IBook>>> apply(DTO<List<WebBook>> dto) throws Exception {
                        List<IBook> ret = new ArrayList<>(ListUtils.size(dto.data));
                        if (ListUtils.isNotEmpty(dto.data)) {
                            ret.addAll(dto.data);
                        }
                        return Observable.just(DTO.success(ret));
                    }
                });
    }

    /**
     * Observable.zip waits for one item from each of the three sources and combines each triple
     * into one list. An error from any source errors the whole result.
     */
    private Observable<DTO<List<IBook>>> queryAllMergedBooks() {
        return Observable.zip(
                BookRepository.getInstance().listShelfBooks(false),
                LocalBookRepository.getInstance().listBooks(),
                WebBookRepository.getInstance().listBooks(),
                new Function3<DTO<List<Book>>, DTO<List<LocalBook>>, DTO<List<WebBook>>, DTO<List<IBook>>>() {
                    @Override
                    public DTO<List<IBook>> apply(DTO<List<Book>> epubBookDto, DTO<List<LocalBook>> localBookDto, DTO<List<WebBook>> webBookDto) throws Exception {
                        List<Book> shelfBooks = epubBookDto.data;
                        if (shelfBooks == null) {
                            shelfBooks = new ArrayList<>();
                        }
                        List<LocalBook> localBooks = localBookDto.data;
                        if (localBooks == null) {
                            localBooks = new ArrayList<>();
                        }
                        List<WebBook> webBooks = webBookDto.data;
                        if (webBooks == null) {
                            webBooks = new ArrayList<>();
                        }
                        // Capacity is the combined size so the three addAll calls never grow the
                        // list.
                        int totalCount = ListUtils.size(shelfBooks) + ListUtils.size(localBooks) + ListUtils.size(webBooks);
                        List<IBook> ret = new ArrayList<>(totalCount);
                        if (ListUtils.isNotEmpty(shelfBooks)) {
                            ret.addAll(shelfBooks);
                        }
                        if (ListUtils.isNotEmpty(localBooks)) {
                            ret.addAll(localBooks);
                        }
                        if (ListUtils.isNotEmpty(webBooks)) {
                            ret.addAll(webBooks);
                        }
                        // The lists are concatenated in the order shelf, local, web before
                        // sorting. Collections.sort is stable, so books with equal last-read times
                        // keep that order; for example, two books without progress keep the shelf
                        // book ahead of the local one.
                        if (ListUtils.isNotEmpty(ret)) {
                            Collections.sort(ret, new Comparator<IBook>() {
                                @Override
                                public int compare(IBook o1, IBook o2) {
                                    return compareByLastRead(o1, o2);
                                }

                                int compareByLastRead(IBook lb, IBook rb) {
                                    long ls;
                                    IBookProgress lp = lb.getProgress();
                                    // A missing progress counts as time 0, so never-read books
                                    // sort after any book with a positive last-read time.
                                    if (lp != null) {
                                        ls = lp.getLastReadTime();
                                    } else {
                                        ls = 0;
                                    }
                                    long rs;
                                    IBookProgress rp = rb.getProgress();
                                    if (rp != null) {
                                        rs = rp.getLastReadTime();
                                    } else {
                                        rs = 0;
                                    }
                                    long value = ls - rs;
                                    // Returns the sign of the difference rather than casting the
                                    // long to int, which could truncate it. For example, ls=2000
                                    // and rs=1000 give value 1000, hence -1, so the more recently
                                    // read left book sorts first.
                                    return value < 0 ? 1 : value > 0 ? -1 : 0;
                                }
                            });
                        }
                        // Built with setData rather than the DTO.success used by the other
                        // queries.
                        return new DTO<List<IBook>>().setData(ret);
                    }
                }
        );
    }

    /**
     * Maps a code to a query: 5 web, 3 shelf EPUB, 1 shelf non-EPUB, 2 local TXT, 4 local EPUB,
     * 101 all shelf, 102 all local, 100 all three merged. Any other code throws
     * NotImplementedException at call time, before an Observable exists.
     */
    @Override
    public Observable<DTO<List<IBook>>> loadBooks(int listType) {
        Observable<DTO<List<IBook>>> observable;
        if (listType == 5) {
            observable = queryWebBooks();
        } else if (listType == 3) {
            observable = queryEpubBooks();
        } else if (listType == 1) {
            observable = queryNonEpubBooks();
        } else if (listType == 2) {
            observable = queryLocalBooksTypeTwo();
        } else if (listType == 4) {
            observable = queryLocalBooksTypeFour();
        } else if (listType == 101) {
            observable = queryBooksWithoutFilter();
        } else if (listType == 102) {
            observable = queryLocalBooksAll();
        } else if (listType == 100) {
            observable = queryAllMergedBooks();
        } else {
            throw new NotImplementedException("该类型的查询尚未实现： " + listType);
        }
        return observable;
    }

    /**
     * Only null is rejected here; isValid is not checked. Online and local books use their
     * repository's progress sync, while web books are reloaded through loadBookInfo and the DTO's
     * data is emitted.
     */
    @Override
    public Observable<IBook> syncProgress(final IBook book) {
        if (book == null) {
            throw new IllegalArgumentException("book is null");
        }
        Logging.d("reader_dev", "开始同步书籍看书进度");
        if (book instanceof Book) {
            return BookRepository.getInstance().syncProgressIn((Book) book)
                    .flatMap(new Function<Book, ObservableSource<IBook>>() {
                        @Override
                        public ObservableSource<IBook> apply(Book book) throws Exception {
                            return Observable.just((IBook) book);
                        }
                    });
        } else if (book instanceof LocalBook) {
            return LocalBookRepository.getInstance().syncProgress((LocalBook) book)
                    .flatMap(new Function<LocalBook, ObservableSource<IBook>>() {
                        @Override
                        public ObservableSource<IBook> apply(LocalBook book) throws Exception {
                            return Observable.just((IBook) book);
                        }
                    });
        } else if (book instanceof WebBook) {
            return WebBookRepository.getInstance().loadBookInfo((WebBook) book)
                    .flatMap(new Function<DTO<WebBook>, ObservableSource<IBook>>() {
                        @Override
                        public ObservableSource<IBook> apply(DTO<WebBook> dto) throws Exception {
                            return Observable.just((IBook) dto.data);
                        }
                    });
        }
        // IBook types other than the three handled ones are emitted unchanged.
        return Observable.just(book);
    }

    /**
     * Only online books take a distinct path, through refreshProgress. The local and web branches
     * are the same calls as in syncProgress, and other types are emitted unchanged.
     */
    @Override
    public Observable<IBook> markUnread(IBook book) {
        if (book instanceof Book) {
            return BookRepository.getInstance().refreshProgress((Book) book)
                    .flatMap(new Function<Book, ObservableSource<IBook>>() {
                        @Override
                        public ObservableSource<IBook> apply(Book book) throws Exception {
                            return Observable.just((IBook) book);
                        }
                    });
        } else if (book instanceof LocalBook) {
            return LocalBookRepository.getInstance().syncProgress((LocalBook) book)
                    .flatMap(new Function<LocalBook, ObservableSource<IBook>>() {
                        @Override
                        public ObservableSource<IBook> apply(LocalBook book) throws Exception {
                            return Observable.just((IBook) book);
                        }
                    });
        } else if (book instanceof WebBook) {
            return WebBookRepository.getInstance().loadBookInfo((WebBook) book)
                    .flatMap(new Function<DTO<WebBook>, ObservableSource<IBook>>() {
                        @Override
                        public ObservableSource<IBook> apply(DTO<WebBook> dto) throws Exception {
                            return Observable.just((IBook) dto.data);
                        }
                    });
        }
        return Observable.just(book);
    }

    /**
     * Only Book is updated in full. Every other type, local and web included, has just its
     * progress saved, which needs getProgress() to be a BookProgress.
     */
    @Override
    public Observable<RxVoid> updateBook(IBook book) {
        if (book instanceof Book) {
            return BookRepository.getInstance().updateBook((Book) book);
        }
        return BookProgressRepository.getInstance().saveProgress((BookProgress) book.getProgress())
                .flatMap(new Function<DTO<RxVoid>, ObservableSource<RxVoid>>() {
                    @Override
                    public ObservableSource<RxVoid> apply(DTO<RxVoid> dto) throws Exception {
                        return Observable.just(RxVoid.getInstance());
                    }
                });
    }

    /**
     * Passes straight through to the online repository; it does not search local or web books as
     * findBookById does.
     */
    @Override
    public Observable<DTO<Book>> loadBookInfo(String bookId) {
        return BookRepository.getInstance().loadBookInfo(bookId);
    }

    /**
     * Nothing is stored for the flag. It only chooses whether an account-switch upload runs before
     * the login upload and cloud query. Both callbacks of each upload continue the chain, so the
     * cloud query is started whether each upload succeeds or fails.
     */
    @Override
    public void setEditMode(boolean editMode) {
        // Declared final so both anonymous callbacks below can capture it. It runs the login
        // upload and then queries cloud books.
        final Runnable afterSync = new Runnable() {
            @Override
            public void run() {
                ShelfUploader.getInstance().uploadOnLogin(new ActionCallback<Object>() {
                    @Override
                    public void onResponse(Object o) {
                        new CloudBookQuerier().queryCloudBooks();
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        new CloudBookQuerier().queryCloudBooks();
                    }
                });
            }
        };

        // true starts the chain at once; false first waits for uploadOnSwitchAccount to call back.
        if (editMode) {
            afterSync.run();
        } else {
            ShelfUploader.getInstance().uploadOnSwitchAccount(new ActionCallback<Object>() {
                @Override
                public void onResponse(Object o) {
                    afterSync.run();
                }

                @Override
                public void onFailure(IflyException e) {
                    afterSync.run();
                }
            });
        }
    }
}
