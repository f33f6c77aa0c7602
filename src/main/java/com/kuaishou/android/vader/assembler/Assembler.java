/*
 * Front door of the logging pipeline. Callers hand in an encoded payload, its channel and match
 * attributes, and control rules parsed once at construction decide whether the log is kept. A kept
 * log is queued to one daemon thread. That thread takes a sequence id, inserts the record through
 * LogRecordPersistor, then calls scheduleUpload on the matching LogChannel. The thread runs one
 * task at a time, so sequence ids follow the order in which addLog calls queued their work. The
 * rule list never changes after the constructor, so addLog may be called from any thread.
 */
package com.kuaishou.android.vader.assembler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.concurrent.LogExceptionRunnable;
import com.kuaishou.android.vader.config.ControlRule;
import com.kuaishou.android.vader.config.MatchingCondition;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.VaderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Entry of Vader: applies the control rules to each log, stamps it with a sequence id and the
 * time, persists it and wakes its channel. addLog returns at once; the database work runs on the
 * assembler's own thread.
 */
@Singleton
public class Assembler {
    private final VaderConfig config;
    private final LogRecordPersistor persistor;
    private final SequenceIdGenerator sequenceIdGenerator;
    private final LogChannel realtimeChannel;
    private final LogChannel highFreqChannel;
    private final LogChannel normalChannel;
    private final List<ControlRule> controlRules;
    private final Random random = new Random();
    /**
     * A single thread keeps inserts and id assignment in queue order. As a daemon it does not keep
     * the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "vader-assembler");
        thread.setDaemon(true);
        return thread;
    });

    @Inject
    public Assembler(VaderConfig config, LogRecordPersistor persistor,
                     SequenceIdGenerator sequenceIdGenerator,
                     @Named("channel.realtime") LogChannel realtimeChannel,
                     @Named("channel.highFreq") LogChannel highFreqChannel,
                     @Named("channel.normal") LogChannel normalChannel,
                     @Named("controlConfig.log") String logControlConfig) {
        this.config = config;
        this.persistor = persistor;
        this.sequenceIdGenerator = sequenceIdGenerator;
        this.realtimeChannel = realtimeChannel;
        this.highFreqChannel = highFreqChannel;
        this.normalChannel = normalChannel;
        // Must run after config is assigned, because a parse failure is reported through
        // config.logger().
        this.controlRules = parseControlRules(logControlConfig);
    }

    /**
     * The control config is a JSON list of rules. An empty or unreadable config gives no rules.
     */
    private List<ControlRule> parseControlRules(String logControlConfig) {
        if (!TextUtils.isEmpty(logControlConfig)) {
            try {
                List<ControlRule> rules = new Gson().fromJson(logControlConfig,
                        new TypeToken<List<ControlRule>>() {}.getType());
                // Gson returns null when the text is a bare JSON null, so that case falls through
                // to the empty list like an unreadable config.
                if (rules != null) {
                    return rules;
                }
            } catch (JsonParseException e) {
                config.logger().exception(e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * @param attributes what the control rules match on, e.g. the event type and action.
     */
    public void addLog(final byte[] payload, final Channel channel, Map<String, String> attributes) {
        float sampleRatio = sampleRatio(attributes);
        // A ratio of 1 or more keeps the log without drawing. A ratio of 0.25 keeps it only when
        // nextFloat, uniform in [0, 1), falls below 0.25, about one log in four. A ratio of 0 or
        // less drops every log.
        if (sampleRatio < 1 && random.nextFloat() >= sampleRatio) {
            return;
        }
        // Read on the caller's thread, so the timestamp is when addLog ran, not when the queued
        // insert happens.
        final long clientTimestamp = System.currentTimeMillis();
        executor.execute(new LogExceptionRunnable(config.logger(), () -> {
            // The insert comes before scheduleUpload, so any pass this triggers can already read
            // the new row.
            persistor.add(new LogRecord(channel.ordinal(), sequenceIdGenerator.nextSequenceId(),
                    clientTimestamp, payload));
            channelOf(channel).scheduleUpload();
        }));
    }

    /**
     * The first rule whose conditions all match decides; a rule without conditions matches every
     * log. Without a matching rule nothing is sampled out.
     */
    private float sampleRatio(Map<String, String> attributes) {
        for (ControlRule rule : controlRules) {
            boolean matches = true;
            for (MatchingCondition condition : rule.getConditions()) {
                // &= evaluates every condition without stopping early, and one failure makes the
                // rule miss. A null attribute map fails every condition, so only rules with no
                // conditions can match it.
                matches &= condition.matches(attributes);
            }
            if (matches) {
                // Rule order matters. A broad rule placed first hides narrower rules after it,
                // e.g. an empty-condition rule at index 0 decides every log.
                return rule.getAction().getSampleRatio();
            }
        }
        return 1;
    }

    private LogChannel channelOf(Channel channel) {
        switch (channel) {
            case REAL_TIME:
                return realtimeChannel;
            case HIGH_FREQ:
                return highFreqChannel;
            // NORMAL and any other constant both go to the normal channel.
            default:
                return normalChannel;
        }
    }
}
