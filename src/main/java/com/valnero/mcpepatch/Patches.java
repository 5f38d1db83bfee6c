/*
 * Rewrites two text files that the game keeps under the app's data directory so that a fixed
 * server list and a set of option values are in place. patch resolves both file paths into the
 * shared static fields, reads the saved server list, drops entries equal to a default, and writes
 * the defaults back first, followed by the rest, renumbered. It then loads the options file as
 * key:value pairs, forces several keys, sets a username on the first launch recorded in shared
 * preferences, and writes the map back. Any failure outside the two tolerant reads is rethrown
 * unchecked to the caller.
 */
package com.valnero.mcpepatch;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class Patches {
    /**
     * Set on each call to patch and null until the first call.
     */
    public static File optionsFile;
    public static File externalServersFile;
    /**
     * Entries use the on-disk line format without the leading number. They are always written
     * first and numbered from 1, so the one entry here becomes the line
     * "1:ExampleServer:mc.example:19132:0".
     */
    public static final ArrayList defaultServers;
    static {
        defaultServers=new ArrayList();
        defaultServers.add(":ExampleServer:mc.example:19132:0");
    }

    public static final void patch(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context,"context");
            // The parent of the files directory is the app's data directory, which holds the games
            // folder that both paths are resolved against.
            File dataDir=context.getFilesDir().getParentFile();
            Intrinsics.checkNotNull(dataDir);
            externalServersFile=FilesKt.resolve(dataDir,"games/com.mojang/minecraftpe/external_servers.txt");
            optionsFile=FilesKt.resolve(dataDir,"games/com.mojang/minecraftpe/options.txt");
            for(File file: new File[]{externalServersFile, optionsFile}){

                File dir= file.getParentFile();
                Intrinsics.checkNotNull(dir);
                // mkdirs returns false when the folder already exists, so its result is not
                // checked. The writers below fail if the folders could not be made.
                dir.mkdirs();
            }

            // Saved servers without their leading index; empty if the file can't be read
            Collection servers;
            try {
                BufferedReader serversReader=new BufferedReader(new InputStreamReader(new FileInputStream(externalServersFile),Charsets.UTF_8),ConstantsKt.DEFAULT_BUFFER_SIZE);
                try {
                    Iterator iterator=TextStreamsKt.lineSequence(serversReader).iterator();
                    if(!iterator.hasNext()){
                        servers=SetsKt.emptySet();
                    } else {
                        // Only the leading run of digits is stripped, so "2:Foo:host:19132:0"
                        // becomes ":Foo:host:19132:0", the same form as the default entries.
                        String first=Pattern.compile("^\\d+").matcher((String)iterator.next()).replaceFirst("");
                        if(!iterator.hasNext()){
                            servers=Collections.singleton(first);
                        } else {
                            // The linked set keeps the file's order and collapses duplicate lines
                            // into one.
                            Set all=new LinkedHashSet();
                            all.add(first);
                            while(iterator.hasNext()){
                                all.add(Pattern.compile("^\\d+").matcher((String)iterator.next()).replaceFirst(""));
                            }
                            servers=all;
                        }
                    }
                } catch(Throwable readError){
                    CloseableKt.closeFinally(serversReader,readError);
                    throw readError;
                }
                serversReader.close();
            } catch(Throwable ignored){
                servers=SetsKt.emptySet();
            }

            // Saved servers that are not one of the default servers
            Collection newServers=SetsKt.emptySet();
            Collection defaults=defaultServers;
            Intrinsics.checkNotNullParameter(defaults, "elements");
            if(defaults.isEmpty()){
                switch(servers.size()) {
                    case 0:
                        break;
                    case 1:
                        newServers=Collections.singleton(servers instanceof List ? ((List)servers).get(0) : servers.iterator().next());
                        Intrinsics.checkNotNullExpressionValue(newServers,"singleton(...)");
                        break;
                    default:
                        newServers=new LinkedHashSet(MapsKt.mapCapacity(servers.size()));
                        for(Object server: servers){
                            newServers.add(server);
                        }
                        break;
                }
            } else if(defaults instanceof Set){
                LinkedHashSet linkedHashSet=new LinkedHashSet();
                for(Object server: servers){
                    if(!((Set)defaults).contains(server)){
                        linkedHashSet.add(server);
                    }
                }

                newServers=linkedHashSet;
            } else {
                // This branch is the one taken here, since the defaults are a list, not a set.
                // Because saved lines were stripped of their numbers, a default written on an
                // earlier run compares equal and is removed rather than repeated.
                LinkedHashSet linkedHashSet=new LinkedHashSet(servers);
                newServers=linkedHashSet;
                linkedHashSet.removeAll(defaults);
            }

            // The file is deleted and rewritten from scratch, so any line from before is lost
            // unless it is in the defaults or in the set.
            externalServersFile.delete();
            BufferedWriter serversWriter=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(externalServersFile),Charsets.UTF_8),ConstantsKt.DEFAULT_BUFFER_SIZE);
            try{
                // Default servers first, then the remaining saved servers, numbered from 1
                int index=0;
                for(Object item: defaultServers){
                    int next=index+1;
                    // index only turns negative after wrapping past Integer.MAX_VALUE.
                    if(index<0){
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    // next is an int, so concatenation yields the number followed directly by the
                    // entry, which already starts with the colon.
                    serversWriter.append(next+(String)item).append('\n');
                    index=next;
                }
                int savedIndex=0;
                for(Object obj: newServers){
                    int next=savedIndex+1;
                    if(savedIndex<0){
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    String server=(String)obj;
                    // The numeric terms add as ints before the string joins. With one default, the
                    // first saved server gets 0+1+1 = 2, giving "2:Foo:host:19132:0".
                    serversWriter.append(savedIndex+defaultServers.size()+1+server).append('\n');
                    savedIndex=next;
                }

            } catch(Throwable writeError){
                CloseableKt.closeFinally(serversWriter,writeError);
                throw writeError;
            }
            serversWriter.close();
            SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);

            // Current options as key:value pairs; empty if the file can't be read
            Map options;
            try{
                BufferedReader optionsReader=new BufferedReader(new InputStreamReader(new FileInputStream(optionsFile),Charsets.UTF_8),ConstantsKt.DEFAULT_BUFFER_SIZE);
                try{
                    Sequence linked=TextStreamsKt.lineSequence(optionsReader);
                    Sequence filtered=SequencesKt.filter(linked,(Function1<String,Boolean>)line->!StringsKt.isBlank(line));
                    Iterator lines=filtered.iterator();
                    Map destination=new LinkedHashMap();
                    while(lines.hasNext()){
                        // With limit 0 every colon splits, but only the first two parts are kept:
                        // " gfx_ui_profile : 1 " gives key "gfx_ui_profile" and value "1". A
                        // non-blank line with no colon throws at get(1), and the outer catch then
                        // discards all options read so far.
                        Iterable parts=StringsKt.split((String)lines.next(),new char[]{':'},false,0);
                        List trimmed=new ArrayList(CollectionsKt.collectionSizeOrDefault(parts,10));
                        for(Object part: parts){
                            trimmed.add(StringsKt.trim((String)part).toString());
                        }
                        // A repeated key keeps its latest value but its first position.
                        destination.put(trimmed.get(0), trimmed.get(1));
                    }
                    options=new LinkedHashMap(destination);
                } catch(Throwable readError){
                    CloseableKt.closeFinally(optionsReader,readError);
                    throw readError;
                }
                optionsReader.close();
            } catch(Throwable ignored){
                options=new LinkedHashMap();
            }
            // These edits run even when the file could not be read, so the written file then holds
            // only these keys and, on first launch, the username.
            options.remove("new_play_screen_beta_v2");
            options.put("has_dismissed_new_player_flow","1");
            options.put("serverbound_client_diagnostics_enabled","1");
            options.put("gfx_ui_profile","0");
            // The flag defaults to true when absent, so the block runs once per preferences store.
            // apply writes the change asynchronously.
            boolean firstLaunch=prefs.getBoolean("first_launch",true);
            if(firstLaunch){
                Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                options.put("mp_username","Steve");
                prefs.edit().putBoolean("first_launch",false).apply();
            }
            // FileOutputStream truncates the existing file, so the entries are written in map
            // order, one "key:value" per line.
            BufferedWriter optionsWriter=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(optionsFile),Charsets.UTF_8),ConstantsKt.DEFAULT_BUFFER_SIZE);
            try{
                for (Iterator entries=options.entrySet().iterator(); entries.hasNext();) {
                    Map.Entry entry=(Map.Entry)entries.next();
                    String key=((String)entry.getKey())+':';
                    String value=(String)entry.getValue();
                    optionsWriter.append(key+value).append('\n');
                }

            } catch(Throwable writeError){
                CloseableKt.closeFinally(optionsWriter,writeError);
                throw writeError;
            }
            optionsWriter.close();
        } catch(Throwable thrown){
            // Checked exceptions such as IOException from the file streams leave patch without
            // being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable propagates. The
        // RuntimeException return type exists only so callers can write throw rethrow(...).
        throw (T) thrown;
    }
}
