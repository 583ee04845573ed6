/*
 * Builds a ChannelProcedure for a signing-scheme Resource by looking up fixed lists of checkers,
 * readers and writers that are filled once in static initializers. The two static blocks run in
 * source order when the class loads, so every list is populated before the maps reference it and
 * before applyProcedure can be called. Every procedure built for the same Resource receives the
 * same list objects, holding the same component instances. For Resource.v3 only a checker list is
 * mapped.
 */
package com.selberix.channel.sdk.resource;

import com.selberix.channel.sdk.ChannelProcedure;
import com.selberix.channel.sdk.ChannelReader;
import com.selberix.channel.sdk.ChannelWriter;
import com.selberix.channel.sdk.Checker;
import com.selberix.channel.sdk.resource.checker.METAChecker;
import com.selberix.channel.sdk.resource.checker.SigBlockChecker;
import com.selberix.channel.sdk.resource.checker.SigBlockV3Checker;
import com.selberix.channel.sdk.resource.reader.CommentReader;
import com.selberix.channel.sdk.resource.reader.FileReader;
import com.selberix.channel.sdk.resource.reader.SigBlockReader;
import com.selberix.channel.sdk.resource.writer.CommentWriter;
import com.selberix.channel.sdk.resource.writer.SigBlockWriter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 1、策略和资源强绑定
 * 2、所有的checker reader和writer都是有给定策略组合out的
 */
public class ResourceManager {

    /**
     * These are the per-scheme component lists; v3Readers and v3Writers are never filled in this
     * class and are not put into any map.
     */
    public static List<ChannelReader> v3Readers = new LinkedList<ChannelReader>();
    public static List<ChannelReader> v2Readers = new LinkedList<ChannelReader>();
    public static List<ChannelReader> v1Readers = new LinkedList<ChannelReader>();
    public static List<ChannelWriter> v3Writers = new LinkedList<ChannelWriter>();
    public static List<ChannelWriter> v2Writers = new LinkedList<ChannelWriter>();
    public static List<ChannelWriter> v1Writers = new LinkedList<ChannelWriter>();

    public static List<Checker> v1Checkers = new LinkedList<Checker>();
    public static List<Checker> v2Checkers = new LinkedList<Checker>();
    public static List<Checker> v3Checkers = new LinkedList<Checker>();

    /**
     * These are the Resource-to-list lookup tables read by applyProcedure; a Resource with no
     * entry yields null from get.
     */
    public static Map<Resource, List<ChannelWriter>> signWriter = new HashMap<Resource, List<ChannelWriter>>();
    public static Map<Resource, List<ChannelReader>> signReader = new HashMap<Resource, List<ChannelReader>>();
    public static Map<Resource, List<Checker>> signChecker = new HashMap<Resource, List<Checker>>();

    static {
        //checker
        v1Checkers.add(new METAChecker());
        v2Checkers.add(new SigBlockChecker());
        v3Checkers.add(new SigBlockV3Checker());

        //reader
        //v2
        v2Readers.add(new SigBlockReader());

        //v1
        v1Readers.add(new CommentReader());
        // The v1 readers sit in this list order: the zip comment reader first, then the entry-file
        // reader.
        v1Readers.add(new FileReader());

        //writer 现在只有 v1 v2
        //v2
        v2Writers.add(new SigBlockWriter());
        //v1
        v1Writers.add(new CommentWriter());

        signWriter.put(Resource.v1, v1Writers);
        signWriter.put(Resource.v2, v2Writers);
    }

    static {
        signReader.put(Resource.v1, v1Readers);
        signReader.put(Resource.v2, v2Readers);
        signChecker.put(Resource.v1, v1Checkers);
        signChecker.put(Resource.v2, v2Checkers);
        signChecker.put(Resource.v3, v3Checkers);
    }

    private ResourceManager() {

    }

    /**
     * Binds checkers, then readers, then writers from the three maps. For Resource.v3, signReader
     * and signWriter have no entry, so null is what reaches registerReader and registerWriter.
     */
    public static ChannelProcedure applyProcedure(Resource resource) {
        ChannelProcedure procedure = new ChannelProcedure();
        procedure.bindChecker(signChecker.get(resource));
        procedure.registerReader(signReader.get(resource));
        procedure.registerWriter(signWriter.get(resource));
        return procedure;
    }
}
