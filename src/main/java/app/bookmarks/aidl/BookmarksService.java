/*
 * Defines a binder IPC contract for bookmark operations, with a Binder stub that a service
 * subclasses to receive calls and a proxy that a client uses to send them. A client gets an
 * instance through asInterface. That returns the local object when the service runs in the same
 * process, and otherwise wraps the remote IBinder in the proxy. Each proxy method writes the
 * interface token and its arguments into a Parcel, transacts with a fixed numeric code, and reads
 * back an exception marker and any result. onTransact reads the same values in the same order for
 * that code and calls the matching method, so codes and argument order on both sides must change
 * together.
 */
package app.bookmarks.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method may run across a process boundary, so each one declares RemoteException for a
 * failed or dead binder.
 */
public interface BookmarksService extends IInterface {
    /**
     * Sent as transaction code 1; the identifier travels as a long, unlike the String identifier
     * taken by addBookmark and hasBookmark.
     */
    public abstract void saveBookmark(int docNo, int bookmarkType, long bookmarkIdentifier,
                                      int action) throws RemoteException;

    public abstract void deleteBookmark(int docNo, int bookmarkType)
            throws RemoteException;

    public abstract boolean isBookmarked(int docNo, int bookmarkType)
            throws RemoteException;

    /**
     * Sent as transaction code 8 with a single int argument; the count comes back as an int after
     * the exception marker.
     */
    public int getBookmarkCount(int docNo) throws RemoteException;

    public abstract boolean hasBookmark(int docNo,
                                        int bookmarkType, String bookmarkIdentifier) throws RemoteException;

    public abstract void addBookmark(int docNo,
                                     int bookmarkType, String bookmarkIdentifier) throws RemoteException;

    public abstract void moveBookmark(int docNo, int bookmarkType)
            throws RemoteException;

    /**
     * Sent as transaction code 10 with no arguments and no result beyond the exception marker.
     */
    public abstract void syncBookmarks() throws RemoteException;


    public abstract void updateBookmarkTitle(int docNo, int bookmarkType,
                                             String bookmarkTitle) throws RemoteException;

    /**
     * Sent as transaction code 9; one String goes out and one String comes back.
     */
    String getBookmarkData(String seldBookm) throws RemoteException;



    /**
     * Service-side base class: a subclass supplies the bookmark methods, and incoming transactions
     * reach them through onTransact.
     */
    abstract static class BookmarksServiceStub extends Binder implements BookmarksService {
        /**
         * Token written first into every request and checked by enforceInterface on receipt; it
         * also keys queryLocalInterface, so the constructor must attach under this same value.
         */
        private static final String DESCRIPTOR = "com.obnomex.p4p.cloud.ICloudBookmarksServiceInterface";
        public static final int RESULT_OK = 0;

        /**
         * Registers this object as the local implementation under the descriptor, which is what
         * lets asInterface return it directly to in-process callers.
         */
        public BookmarksServiceStub() {
            this.attachInterface(this,
                    "com.obnomex.p4p.cloud.ICloudBookmarksServiceInterface");
        }

        /**
         * Cast an IBinder object into a BookmarksService interface,
         * generating a proxy if needed.
         */
        public static BookmarksService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (obj == null)
                return null;
            // Non-null only when the binder object lives in this process and was attached under
            // the same descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && ((iin instanceof BookmarksService)))
                return (BookmarksService) iin;
            // Cross-process case: every call on the returned object becomes a Parcel transaction
            // on obj.
            return new BookmarksServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so handing it out gives callers direct access to this
            // object.
            return this;
        }

        @Override
        public boolean onTransact(int pCode, Parcel pData, Parcel pReply,
                                  int pFlags) throws RemoteException {
            // Each numbered case reads its arguments in exactly the order the matching proxy
            // method writes them.
            switch (pCode) {
                // Standard binder code asking for the interface name; answered with the descriptor
                // alone.
                case INTERFACE_TRANSACTION:
                    pReply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Reads the token written by writeInterfaceToken and throws if it differs, so
                    // it must come before any argument is read.
                    pData.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen as int, int,
                    // long, int, matching the proxy's writes.
                    saveBookmark(pData.readInt(), pData.readInt(),
                            pData.readLong(), pData.readInt());
                    // Written only after the call returns, and before any result value, because
                    // the proxy calls readException before reading results.
                    pReply.writeNoException();
                    return true;

                case 2:
                    pData.enforceInterface(DESCRIPTOR);
                    deleteBookmark(pData.readInt(), pData.readInt());
                    pReply.writeNoException();
                    return true;

                case 3:
                    pData.enforceInterface(DESCRIPTOR);
                    boolean isBookmarked = isBookmarked(pData.readInt(),
                            pData.readInt());
                    pReply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
                    // non-zero value as true.
                    pReply.writeInt(isBookmarked ? 1 : 0);
                    return true;

                case 4:
                    pData.enforceInterface(DESCRIPTOR);
                    updateBookmarkTitle(pData.readInt(), pData.readInt(),
                            pData.readString());
                    pReply.writeNoException();
                    return true;

                case 5:
                    pData.enforceInterface(DESCRIPTOR);
                    addBookmark(pData.readInt(), pData.readInt(),
                            pData.readString());
                    pReply.writeNoException();
                    return true;
                case 6:
                    pData.enforceInterface(DESCRIPTOR);

                    boolean hasBookmark = hasBookmark(pData.readInt(),
                            pData.readInt(), pData.readString());
                    pReply.writeNoException();
                    pReply.writeInt(hasBookmark ? 1 : 0);
                    return true;

                case 7:
                    pData.enforceInterface(DESCRIPTOR);

                    moveBookmark(pData.readInt(), pData.readInt());
                    pReply.writeNoException();

                    return true;
                case 8:
                    pData.enforceInterface(DESCRIPTOR);
                    // The only argument is read as docNo, whatever name the caller used for it.
                    int bkCount = getBookmarkCount(pData.readInt());
                    pReply.writeNoException();
                    pReply.writeInt(bkCount);
                    return true;

                case 9:

                    pData.enforceInterface(DESCRIPTOR);
                    String response = getBookmarkData(pData.readString());
                    pReply.writeNoException();
                    pReply.writeString(response);
                    return true;
                case 10:
                    pData.enforceInterface(DESCRIPTOR);
                    syncBookmarks();
                    pReply.writeNoException();
                    return true;

                default:
                    // Lets Binder handle its own system codes and report any other code as
                    // unhandled.
                    return super.onTransact(pCode, pData, pReply, pFlags);
            }
        }

        /**
         * Client side for a remote service: holds the remote binder and turns each method call
         * into one transaction.
         */
        private static class BookmarksServiceProxy implements BookmarksService {
            private IBinder remote;

            BookmarksServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy, so the caller sees the same binder
                // identity as the service.
                return remote;
            }

            @Override
            public void saveBookmark(int docNo, int bookmarkType,
                                     long bookmarkIdentifier, int action) throws RemoteException {
                // Both parcels come from Parcel's pool; the finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token goes first because the stub's enforceInterface reads it before any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(docNo);
                    _data.writeInt(bookmarkType);
                    _data.writeLong(bookmarkIdentifier);
                    _data.writeInt(action);
                    // Flag 0 makes this a two-way call that blocks until the reply parcel is
                    // filled.
                    boolean _result = remote.transact(
                            1, _data, _reply, 0);
                    if (_result == false) {
                        int unused = RESULT_OK;
                    }

                    // Rethrows an exception recorded by the service side; otherwise consumes the
                    // success marker so any following read starts at the result.
                    _reply.readException();

                } finally 					{
                    // After recycling, neither parcel may be touched again.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteBookmark(int docNo, int bookmarkType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(docNo);
                    _data.writeInt(bookmarkType);

                    boolean _result = this.remote.transact(
                            2, _data, _reply, 0);
                    if (_result == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBookmarked(int docNo, int bookmarkType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                // Initialised only for definite assignment; if transact or readException throws,
                // the method exits through the exception and this value is never returned.
                boolean _response = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(docNo);
                    _data.writeInt(bookmarkType);

                    boolean _result = this.remote.transact(
                            3, _data, _reply, 0);
                    if (_result == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();
                    // Non-zero means true, matching the 1/0 encoding written by the stub for code
                    // 3.
                    _response = _reply.readInt() != 0;

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
                return _response;
            }

            @Override
            public void updateBookmarkTitle(int docNo, int bookmarkType,
                                            String bookmarkTitle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(docNo);
                    _data.writeInt(bookmarkType);
                    // The title follows the two ints, where the stub's case 4 expects a String.
                    _data.writeString(bookmarkTitle);

                    boolean _result = this.remote.transact(
                            4, _data, _reply, 0);
                    if (_result == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void addBookmark(int docNo, int bookmarkType,
                                    String bookmarkTitle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(docNo);
                    _data.writeInt(bookmarkType);
                    _data.writeString(bookmarkTitle);

                    // Code 5 maps to addBookmark in onTransact; the String sent here is received
                    // there as the identifier argument.
                    boolean _result = this.remote.transact(
                            5, _data, _reply, 0);
                    if (_result == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasBookmark(int docNo, int bookmarkType,
                                       String bookmarkTitle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _response = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(docNo);
                    _data.writeInt(bookmarkType);
                    _data.writeString(bookmarkTitle);

                    // Code 6; the reply carries a boolean encoded as an int after the exception
                    // marker.
                    boolean _result = this.remote.transact(
                            6, _data, _reply, 0);
                    if (_result == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();
                    _response = _reply.readInt() != 0;

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
                return _response;

            }

            /**
             * The parameter names differ from the interface, but the two ints are still sent in
             * order and read by the stub as docNo and then bookmarkType.
             */
            @Override
            public void moveBookmark(int bookmarkType, int posFrom)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The first int here lands in the stub's first argument, docNo.
                    _data.writeInt(bookmarkType);
                    _data.writeInt(posFrom);

                    boolean _result = this.remote.transact(
                            7, _data, _reply, 0);
                    if (_result == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The single int sent is read by the stub as docNo.
             */
            @Override
            public int getBookmarkCount(int bookmarkType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                // Left unassigned before the try; the return below is reached only if the try
                // completes, so the compiler accepts it.
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bookmarkType);
                    boolean _callResult = this.remote.transact(
                            8, _data, _reply, 0);
                    if (_callResult == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();
                    // The count is read only after readException has consumed the success marker.
                    _result = _reply.readInt();

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;

            }

            @Override
            public String getBookmarkData(String seldBookm)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The selection string is the only argument for code 9.
                    _data.writeString(seldBookm);
                    boolean _callResult = this.remote.transact(
                            9, _data, _reply, 0);
                    if (_callResult == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();
                    // May be null if the service returned null, since Parcel strings carry null.
                    _result = _reply.readString();

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void syncBookmarks() throws RemoteException {
                // Only the interface token is sent; the stub's case 10 reads nothing else before
                // calling syncBookmarks.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _callResult = this.remote.transact(
                            10, _data, _reply, 0);
                    if (_callResult == false) {
                        int unused = RESULT_OK;
                    }

                    _reply.readException();

                } finally 					{
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

}
