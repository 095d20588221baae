/*
 * Builds queues or lists of URLs and drops null or empty entries. The two-argument variants put a
 * non-empty default URL first and shuffle the rest, while the others keep the input order. Each
 * queue is a ConcurrentLinkedQueue.
 */
package ru.welsavia.channelone.tv1player.util

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The util for collection operations
 */
object CollectionUtils {
    @JvmStatic
    fun createValidQueue(urlDefault: String?, urlsList: List<String>?): Queue<String> {
        // A non-empty default URL is always the head. For example, default "a" with list ["b","c"]
        // gives a,b,c or a,c,b. Duplicates are kept.
        val queue = ConcurrentLinkedQueue<String>()
        if (!urlDefault.isNullOrEmpty()) {
            queue.add(urlDefault)
        }

        if (urlsList == null) {
            return queue
        }

        // shuffled() returns a new list, so the caller's list is left unchanged.
        for (url in urlsList.shuffled()) {
            if (StringUtils.isNotNullOrEmpty(url)) {
                queue.add(url)
            }
        }
        return queue
    }

    @JvmStatic
    fun createNullableValidQueue(urlsList: List<String>?): Queue<String>? {
        // Unlike createValidQueue, a null list gives null rather than an empty queue, so callers
        // can tell missing input from an empty one.
        if (urlsList == null) {
            return null
        }

        val queue = ConcurrentLinkedQueue<String>()

        for (url in urlsList) {
            if (StringUtils.isNotNullOrEmpty(url)) {
                queue.add(url)
            }
        }
        return queue
    }

    @JvmStatic
    fun createValidQueue(urlsList: List<String>?): Queue<String> {
        val queue = ConcurrentLinkedQueue<String>()

        if (urlsList == null) {
            return queue
        }

        for (url in urlsList) {
            if (StringUtils.isNotNullOrEmpty(url)) {
                queue.add(url)
            }
        }
        return queue
    }

    @JvmStatic
    fun createValidList(urlDefault: String?, urlsList: List<String>?): List<String> {
        val urlsResult = ArrayList<String>()
        if (!urlDefault.isNullOrEmpty()) {
            urlsResult.add(urlDefault)
        }

        if (urlsList == null) {
            return urlsResult
        }

        // This is the same ordering as the shuffling createValidQueue, but it returns a list.
        for (url in urlsList.shuffled()) {
            if (StringUtils.isNotNullOrEmpty(url)) {
                urlsResult.add(url)
            }
        }
        return urlsResult
    }
}
