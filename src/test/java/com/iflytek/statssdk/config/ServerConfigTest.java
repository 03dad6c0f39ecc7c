/*
 * Applies a server answer to the active request through
 * LogConfigurationController.updateLogOptions. It then checks that the answer changes the options
 * of the log "errorlog" and files the "mimosa" entries under their flag. The answer is built in
 * memory, turned into bytes and parsed back, so the controller gets the message in its
 * decoded-from-the-wire form.
 */
package com.iflytek.statssdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.protobuf.nano.MessageNano;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** What the server's answer to the active request sets: per-log switches and levels, and parameters by flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerConfigTest {

    /**
     * Builds one ParamConf from alternating keys and values. ("switch", "0", "importance", "3")
     * gives two Entry objects, switch = 0 and importance = 3; an odd last string is dropped by the
     * integer halving.
     */
    private static ActiveProtos.ParamConf conf(String type, String code, String... keyValues) {
        ActiveProtos.ParamConf conf = new ActiveProtos.ParamConf();
        conf.type = type;
        conf.code = code;
        conf.ctrls = new CommonProtos.Entry[keyValues.length / 2];
        for (int i = 0; i < conf.ctrls.length; i++) {
            conf.ctrls[i] = new CommonProtos.Entry();
            conf.ctrls[i].key = keyValues[2 * i];
            conf.ctrls[i].value = keyValues[2 * i + 1];
        }
        return conf;
    }

    @Test
    public void switchesLevelsAndFlaggedParametersComeFromTheServer() throws Exception {
        ActiveProtos.ActiveResponse answer = new ActiveProtos.ActiveResponse();
        answer.config = new ActiveProtos.ParamConf[]{
                conf("2", "errorlog", "switch", "0", "importance", "3", "timely", "1"),
                conf("1", "mimosa", "flag", "crash_mimosa", "enable", "1")};
        // as it comes over the wire
        answer = ActiveProtos.ActiveResponse.parseFrom(MessageNano.toByteArray(answer));

        LogConfigurationController.updateLogOptions(Arrays.asList(answer.config), false);

        LogOptions errorlog = LogConfigurationController.getLogOptions("errorlog");
        // A "switch" of "0" is expected to turn the log off, and "importance" and "timely" to
        // become the two strategies as ints.
        assertFalse(errorlog.isLogSwitchOn());
        assertEquals(3, errorlog.getImportanceStrategy());
        assertEquals(1, errorlog.getTimelyStrategy());
        // Lookup by flag gives a list of maps, one per matching entry set here, holding its keys,
        // such as "enable".
        List<Map> mimosa = LogConfigurationController.getConfigListByFlag("crash_mimosa");
        assertEquals(1, mimosa.size());
        assertEquals("1", mimosa.get(0).get("enable"));
    }
}
