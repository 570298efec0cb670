@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.style

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.obnomex.pdf.model.JsonSerializable
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CompletedWithCancellation
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.handleCoroutineExceptionImpl
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import org.json.JSONArray
// the wrapper classes by their Java names (in an extension of KClass, `java.` is read as its property)
import java.lang.Double as JDouble
import java.lang.Integer as JInteger
import java.lang.Byte as JByte
import java.lang.Character as JCharacter
import java.lang.Long as JLong
import java.lang.Void as JVoid
import java.lang.Boolean as JBoolean
import java.lang.Float as JFloat
import java.lang.Short as JShort

fun saveJson(file: File, serializable: JsonSerializable): Boolean {
    try {
        // A null JSON leaves the file untouched and still counts as success.
        val json = serializable.toJson() ?: return true
        // FileOutputStream replaces any existing content of the file.
        val writer = PrintWriter(OutputStreamWriter(FileOutputStream(file)))
        writer.print(json.toString())
        writer.flush()
        writer.close()
        return !writer.checkError()
    } catch (e: Throwable) {
        // Any failure, including failing to open the file, is printed and reported as false.
        e.printStackTrace()
    }
    return false
}

/**
 * Runs [block] with [receiver] in this coroutine without dispatching.
 * Returns [COROUTINE_SUSPENDED] if the block suspends or children are still running,
 * rethrows the block's failure and otherwise returns its result.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> ScopeCoroutine<T>.runUndispatched(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // The block is invoked directly with this coroutine as its continuation, so it runs on the
    // calling thread with no dispatch.
    val result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception becomes a failed state, so it takes the same completion path as a
        // normal result.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // The coroutine cannot finish until its children do, so the caller is told it suspended.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}

fun Result<*>.throwOnFailure() {
    exceptionOrNull()?.let { throw  it }
}

fun <T> Result<T>.wrapWithCancelHandler(handler: ((Throwable) -> Unit)?): Any? {
    val exception = exceptionOrNull()
    return if (exception == null) {
        // A null value here can be a successful null result.
        if (handler != null) CompletedWithCancellation(getOrNull(), handler) else getOrNull()
    } else {
        CompletedExceptionally(exception)
    }
}

/**
 * A Job is added only when the context has none, so the scope always has a Job to cancel.
 */
fun CoroutineScope(context: CoroutineContext): CoroutineScope =
    ContextScope(if (context[Job] != null) context else context + Job())

/**
 * With a SupervisorJob, one failing child does not cancel its siblings.
 */
fun MainScope(): CoroutineScope =
    ContextScope(SupervisorJob() + Dispatchers.Main)

fun Job.cancelJob(cause: CancellationException? = null) {
    this.cancel(cause)
}

/**
 * Ensures that `value` is set.
 *
 * @param value value that should be non-null
 * @param type class named in the exception message
 * @throws IllegalStateException if value is null
 */
fun <T> requireSet(value: T?, type: Class<T>) {
    if (value == null) {
        // canonicalName is null for anonymous and local classes, so the message then starts with
        // "null".
        throw IllegalStateException(type.canonicalName + " must be set")
    }
}

/**
 * Ensures the truth of an expression.
 *
 * @param expression a boolean expression
 * @param errorMessage the exception message format, filled in with [errorMessageArgs] by
 * [String.format]
 * @throws IllegalStateException if `expression` is false
 */
fun checkState(expression: Boolean, errorMessage: String, vararg errorMessageArgs: Any?) {
    check(expression) {
        // The message is formatted only when the check fails.
        String.format(errorMessage, *errorMessageArgs)
    }
}

/**
 * Closes the given [Closeable]. If [cause] is set, an exception thrown
 * while closing is added to it as suppressed instead of being thrown.
 */
fun Closeable.closeFinally(cause: Throwable?) = when {
    // Without a cause, an exception from close propagates.
    cause == null -> this.close()
    else ->
        try {
            this.close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}

inline fun failure(exception: Throwable): Result<Nothing> =
    Result.failure(exception)

/**
 * Return JSONArray from List of JsonSerializables or Empty [JSONArray]
 */
fun List<JsonSerializable>?.toJsonArray(): JSONArray = JSONArray().apply {
    // A null list yields an empty array.
    this@toJsonArray?.forEach {
        put(it.toJson())
    }
}

/**
 * Applies [operation] to the [initial] value and this element.
 */
public inline fun <R> CoroutineContext.Element.fold(
    initial: R,
    operation: (R, CoroutineContext.Element) -> R
): R = operation(initial, this)

/**
 * Returns this element if it has the given [key], or `null` otherwise.
 */
public operator fun <E : CoroutineContext.Element> CoroutineContext.Element.get(key: CoroutineContext.Key<E>): E? =
    @Suppress("UNCHECKED_CAST")
    if (this.key == key) {
        this as? E
    } else {
        null
    }

/**
 * Unwraps the given [Context] into an [Application].
 *
 * @return If the given [Context] is an [Application] then it is returned. Otherwise the
 * base contexts of nested [ContextWrapper]s are followed until an [Application] is found.
 *
 * @throws IllegalStateException Thrown if no [Application] is found.
 */
fun Context.findApplication(): Application {
    // The loop unwraps before it tests, so the outer context is checked in the when below. A chain
    // ending in a context that is neither a wrapper nor an Application throws.
    fun findActivity(context: Context): Application {
        var ctx = context
        while (ctx is ContextWrapper) {
            ctx = ctx.baseContext
            if (ctx is Application) {
                return ctx
            }
        }
        throw IllegalStateException(
            "Could not find an Application in the given context: " +
                    context
        )
    }

    return when (this) {
        is Application -> this
        else -> findActivity(this)
    }
}

/**
 * Fields are read in UTC, not in the device time zone.
 */
fun getUtcCalendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))

@Suppress("UNCHECKED_CAST")
val <T: Any> KClass<T>.javaClass: Class<T>
    @JvmName("getJavaClass")
    get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val <T: Any> KClass<T>.javaObjectType: Class<T>
    @JvmName("getJavaObjectType")
    get() {
        // For example, Int::class maps to "int" and yields java.lang.Integer.
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        // Primitive classes are replaced by their wrapper classes
        return when (jClass.name) {
            "double" -> JDouble::class.java
            "int" -> JInteger::class.java
            "byte" -> JByte::class.java
            "char" -> JCharacter::class.java
            "long" -> JLong::class.java
            "void" -> JVoid::class.java
            "boolean" -> JBoolean::class.java
            "float" -> JFloat::class.java
            "short" -> JShort::class.java
            else -> jClass
        } as Class<T>
    }

fun CoroutineContext.handleUncaughtException(exception: Throwable) {
    try {
        // Invoke an exception handler from the context if present
        get(CoroutineExceptionHandler)?.let {
            it.handleException(this, exception)
            // The return skips the default handling once a context handler has run.
            return
        }
    } catch (handlerException: Throwable) {
        var cause = exception
        // A failing handler is reported instead, with the original exception attached as suppressed
        if (exception !== handlerException) {
            val wrapped = RuntimeException("Exception while trying to handle coroutine exception", handlerException)
            wrapped.addSuppressed(exception)
            cause = wrapped
        }
        handleCoroutineExceptionImpl(this, cause)
        return
    }
    // Otherwise use the default coroutine exception handling
    handleCoroutineExceptionImpl(this, exception)
}

/**
 * Parses this string as an Int, returning [default] if parsing fails.
 */
fun String.parseIntOrDefault(default: Int) = try {
    // Any failure gives the default. For example, "12a" and "3000000000" both return default.
    toInt()
} catch (exception: Throwable) {
    default
}

/**
 * Kotlin prefers the Job member over this extension, so this call does not recurse.
 */
@OptIn(InternalCoroutinesApi::class)
public fun Job.invokeOnCompletion(
    onCancelling: Boolean = false,
    invokeImmediately: Boolean = true,
    handler: CompletionHandler
): DisposableHandle = invokeOnCompletion(onCancelling, invokeImmediately, handler)

fun Context.isFragmentGetContextFixDisabled(): Boolean {
    val disableFlags: Set<Boolean> = dagger.hilt.android.EntryPointAccessors.fromApplication(this, dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint::class.java).disableFragmentGetContextFix
    // At most one binding is allowed.
    checkState(
        disableFlags.size <= 1,
        "Cannot bind the flag @DisableFragmentGetContextFix more than once.")
    // With no binding, the result is true.
    return if (disableFlags.isEmpty()) true else disableFlags.iterator().next()
}

fun File.readFileText(charsetName: String): String? {
    var reader: BufferedReader? = null
    var builder: StringBuilder? = null
    try {
        reader = BufferedReader(InputStreamReader(FileInputStream(this), charsetName))
        val firstLine = reader.readLine()
        // An empty file makes firstLine null, so this throws and the function returns null.
        builder = StringBuilder(firstLine)
        var line = reader.readLine()
        while (line != null) {
            // Every line ending becomes '\n', and no trailing newline is kept.
            builder.append('\n')
            builder.append(line)
            line = reader.readLine()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    } finally {
        try {
            reader?.close()
        } catch (e: Throwable) {
            // errors while closing are ignored
        }
    }
    // A failure after the first line returns the text read so far.
    return builder?.toString()
}

/**
 * Returns [EmptyCoroutineContext] if this element has the given [key],
 * or this element otherwise.
 */
public inline fun CoroutineContext.Element.minusKey(
    key: CoroutineContext.Key<*>
): CoroutineContext = if (this.key == key) {
    EmptyCoroutineContext
} else {
    this
}


fun Calendar.setMidNight(): Calendar {
    // This changes the calendar in place, in its own time zone, and returns the same instance.
    this.set(Calendar.HOUR_OF_DAY, 0)
    this.set(Calendar.MINUTE, 0)
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)
    return this
}

fun Date.truncateToDay(): Date {
    // Truncation is done in UTC. For example, 01:30 on a UTC+2 device is 23:30 UTC the previous
    // day, so the result is midnight UTC of that previous day.
    val cal = getUtcCalendar()
    cal.time = this
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    //now cal is date with time 00:00:00 in GMT
    return cal.time
}

/**
 * Returns `true` if the HTTP method may have a body: the POST-like methods
 * and OPTIONS, DELETE, PROPFIND, MKCOL and LOCK.
 */
fun String.isBodyAllowedMethod() = this.isPostLikeMethod() ||
        this in listOf("OPTIONS", "DELETE", "PROPFIND", "MKCOL", "LOCK")


/**
 * Returns the context made of this element and [context], as built by the
 * default [CoroutineContext.plus] (a member call, not this function).
 */
operator fun CoroutineContext.Element.plus(context: CoroutineContext): CoroutineContext =
    (this as CoroutineContext).plus(context)

/**
 * A failed state becomes a failure with its cause. Any other value is cast to T unchecked.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any?.unwrapResult(continuation: Continuation<T>): Result<T> =
    if (this is CompletedExceptionally) failure(cause) else Result.success(this as T)

/**
 * Returns `true` if the HTTP method should have a body.
 */
fun String.isPostLikeMethod() =
    this in listOf("POST", "PUT", "PATCH", "PROPPATCH", "REPORT")
