// Stand-ins for RxJava 2 internals (and RxAndroid's main-thread scheduler and an RxBinding-style text
// stream, neither served here) under the names that ViewHtmlActivity drives by hand. Each hands the
// work on to RxJava 2.
package unnamed

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/** A TextView's text: the current text on subscribe, then each change; disposing removes the watcher. */
class TextChangesObservable(private val view: TextView) : Observable<CharSequence>() {
    override fun subscribeActual(observer: Observer<in CharSequence>) {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = observer.onNext(s)
            override fun afterTextChanged(s: Editable) {}
        }
        observer.onSubscribe(Disposables.fromAction { view.removeTextChangedListener(watcher) })
        view.addTextChangedListener(watcher)
        observer.onNext(view.text)
    }
}

class MapObservable<T, R>(private val source: Observable<T>, private val mapper: Function<in T, out R>) :
    Observable<R>() {
    public override fun subscribeActual(observer: Observer<in R>) = source.map(mapper).subscribe(observer)
}

class DebounceObservable<T>(
    private val source: Observable<T>, private val time: Long, private val unit: TimeUnit,
    private val scheduler: Scheduler
) : Observable<T>() {
    public override fun subscribeActual(observer: Observer<in T>) =
        source.debounce(time, unit, scheduler).subscribe(observer)
}

class SubscribeOnObservable<T>(private val source: Observable<T>, private val scheduler: Scheduler) :
    Observable<T>() {
    public override fun subscribeActual(observer: Observer<in T>) = source.subscribeOn(scheduler).subscribe(observer)
}

/** RxJava's LambdaObserver under this name. */
class CallbackObserver<T> private constructor(observer: LambdaObserver<T>) :
    Observer<T> by observer, Disposable by observer {
    constructor(
        onNext: Consumer<in T>, onError: Consumer<in Throwable>, onComplete: Action,
        onSubscribe: Consumer<in Disposable>
    ) : this(LambdaObserver(onNext, onError, onComplete, onSubscribe))
}

/**
 * Schedules each signal on the worker, which runs its tasks one at a time in the order they came, so
 * no queue of its own (delayError, bufferSize) is kept.
 */
class ScheduledObserver<T : Any>(
    private val downstream: Observer<in T>, private val worker: Scheduler.Worker,
    delayError: Boolean, bufferSize: Int
) : Observer<T>, Disposable {
    private lateinit var upstream: Disposable

    override fun onSubscribe(d: Disposable) {
        upstream = d
        downstream.onSubscribe(this)
    }

    override fun onNext(t: T) {
        worker.schedule { downstream.onNext(t) }
    }

    override fun onError(e: Throwable) {
        worker.schedule { downstream.onError(e) }
    }

    override fun onComplete() {
        worker.schedule { downstream.onComplete() }
    }

    override fun dispose() {
        upstream.dispose()
        worker.dispose()
    }

    override fun isDisposed() = worker.isDisposed
}

object WorkSchedulers {
    val background: Scheduler = Schedulers.computation()
}

/** Runs each task through a Handler on the main Looper. */
object MainSchedulers {
    val mainThread: Scheduler = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }
}

/** The type of schedulers that run a task at once, with no hand-off. */
abstract class ImmediateScheduler : Scheduler()

object StreamBuffers {
    val size = Observable.bufferSize()
}

object DefaultCallbacks {
    val onErrorMissing: Consumer<Throwable> = Functions.ON_ERROR_MISSING
    val emptyAction: Action = Functions.EMPTY_ACTION
    val emptyConsumer: Consumer<Any> = Functions.emptyConsumer()
}

object ErrorUtils {
    fun throwIfFatal(e: Throwable) = Exceptions.throwIfFatal(e)

    fun onError(e: Throwable) = RxJavaPlugins.onError(e)
}

/** A CompositeDisposable with its fields open, as ViewHtmlActivity.onDestroy empties it under its lock. */
class DisposableGroup {
    @Volatile
    var disposed = false
    var resources: MutableList<Disposable>? = null

    fun add(disposable: Disposable) {
        synchronized(this) {
            if (!disposed) {
                (resources ?: ArrayList<Disposable>().also { resources = it }).add(disposable)
                return
            }
        }
        disposable.dispose()
    }

    fun disposeAll(resources: List<Disposable>?) {
        resources?.forEach { it.dispose() }
    }
}
