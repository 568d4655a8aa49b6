package network

import retrofit2.Callback

/** A Retrofit callback; the app's calls deliver it on the main thread. */
interface ResultCallback<T> : Callback<T>
