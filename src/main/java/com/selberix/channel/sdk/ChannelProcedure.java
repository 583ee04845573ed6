/*
 * Holds a resource's checkers, readers and writers in registration order. read runs the checkers
 * as a gate, then the readers as a search; the writers aren't used by read.
 */
package com.selberix.channel.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One resource's strategy: its checkers must all pass, then its readers are asked in order and the
 * first that reads values answers.
 */
public class ChannelProcedure {
    private final List<Checker> checkers = new ArrayList<>();
    private final List<ChannelReader> readers = new ArrayList<>();
    private final List<ChannelWriter> writers = new ArrayList<>();

    /**
     * Appends; a null list is ignored, and a list given twice runs twice.
     */
    public void bindChecker(List<Checker> list) {
        if (list != null) {
            checkers.addAll(list);
        }
    }

    public void registerReader(List<ChannelReader> list) {
        if (list != null) {
            readers.addAll(list);
        }
    }

    public void registerWriter(List<ChannelWriter> list) {
        if (list != null) {
            writers.addAll(list);
        }
    }

    public Result read(String apk, ChannelContext context) {
        for (Checker checker : checkers) {
            Result checked = checker.check(apk, context);
            // A checker must set check to true to let the read go on. A fresh Result has it false,
            // so a checker that leaves it stops the read, and its Result is returned as is.
            if (!checked.getResult().isCheck()) {
                return checked;
            }
        }
        // Returned when there are no readers.
        Result last = Result.notFormat(apk);
        for (ChannelReader reader : readers) {
            last = reader.read(apk, context);
            // Example: reader A fails with -3 and reader B succeeds with an empty map; neither
            // answers, so B's result is returned.
            if (last.isSuccess() && last.getResult().getVal() != null && !last.getResult().getVal().isEmpty()) {
                return last;
            }
        }
        return last;
    }
}
