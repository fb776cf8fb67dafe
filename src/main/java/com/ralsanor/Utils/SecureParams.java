package com.ralsanor.Utils;

import app.strings.StringDecoder;

/**
 * Each payload is built by putting fixed decoded fragments between the caller's values, in a set
 * order, and then passing the joined text through encodePayload. Each method uses its own
 * consecutive run of StringDecoder indices. Changing an index or the order of the pieces changes
 * the text the receiver sees.
 */
public class SecureParams {

    /**
     * Java string concatenation turns a null argument into the literal text "null", so no method
     * here throws on null input. An empty argument leaves two fragments directly next to each
     * other.
     */
    public static final String composeFullCredentials(String user, String pass, String timestamp, String nonce, String key, String ref) {
        String raw = StringDecoder.decode(140) + user + StringDecoder.decode(141) + pass + StringDecoder.decode(142) + timestamp
                + StringDecoder.decode(143) + nonce + StringDecoder.decode(144) + key + StringDecoder.decode(145) + ref + StringDecoder.decode(146);
        return encodePayload(raw);
    }

    /**
     * The int index is added to the text as its decimal form. For example, 7 becomes "7" and -1
     * becomes "-1".
     */
    public static final String composeIndexedToken(int index, String id1, String id2, String action) {
        String raw = StringDecoder.decode(147) + index + StringDecoder.decode(148) + id1 + StringDecoder.decode(149) + id2 + StringDecoder.decode(150) + action + StringDecoder.decode(151);
        return encodePayload(raw);
    }

    public static final String composeTriplePayload(String p1, String p2, String p3) {
        String raw = StringDecoder.decode(152) + p1 + StringDecoder.decode(153) + p2 + StringDecoder.decode(154) + p3 + StringDecoder.decode(155);
        return encodePayload(raw);
    }

    public static final String composeLoginPayload(String user, String pass, String key) {
        String raw = StringDecoder.decode(156) + user + StringDecoder.decode(157) + pass + StringDecoder.decode(158) + key + StringDecoder.decode(159);
        return encodePayload(raw);
    }

    public static final String composeSignaturePayload(String key, String nonce, String timestamp) {
        String raw = StringDecoder.decode(160) + key + StringDecoder.decode(161) + nonce + StringDecoder.decode(162) + timestamp + StringDecoder.decode(163);
        return encodePayload(raw);
    }

    public static final String composeTokenPayload(String code, String pass, String otp) {
        String raw = StringDecoder.decode(164) + code + StringDecoder.decode(165) + pass + StringDecoder.decode(166) + otp + StringDecoder.decode(167);
        return encodePayload(raw);
    }

    /**
     * The index run here starts at 173, not right after the 167 used by composeTokenPayload. Each
     * method owns its own range of indices.
     */
    public static final String composeRefreshPayload(String client, String code, String refresh) {
        String raw = StringDecoder.decode(173) + client + StringDecoder.decode(174) + code + StringDecoder.decode(175) + refresh + StringDecoder.decode(176);
        return encodePayload(raw);
    }

    /**
     * Every compose method except composeVerifyPayload routes through here, so they all share this
     * failure rule: an exception from building or running the ResponseDecoder is printed and
     * swallowed, and the caller gets null instead of an exception. Callers must check for null
     * before sending.
     */
    private static final String encodePayload(String input) {
        // The result stays null unless encode returns normally. A null from the caller never
        // becomes a null result by itself, because any null argument is already the text "null"
        // inside input.
        String result = null;
        try {
            ResponseDecoder decoder = new ResponseDecoder();
            result = decoder.encode(input);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * This method is not declared final, unlike most compose methods, but it builds and encodes
     * its payload the same way.
     */
    public static String composeDevicePayload(String mobile, String userId, String code, String name, String type, String token) {
        String raw = StringDecoder.decode(177) + mobile + StringDecoder.decode(178) + userId + StringDecoder.decode(179) + code
                + StringDecoder.decode(180) + name + StringDecoder.decode(181) + type + StringDecoder.decode(182) + token + StringDecoder.decode(183);
        return encodePayload(raw);
    }

    public static final String composeAccountPayload(String p1, String p2, String p3, String p4, String p5, String p6) {
        String raw = StringDecoder.decode(184) + p1 + StringDecoder.decode(185) + p2 + StringDecoder.decode(186) + p3
                + StringDecoder.decode(187) + p4 + StringDecoder.decode(188) + p5 + StringDecoder.decode(189) + p6 + StringDecoder.decode(190);
        return encodePayload(raw);
    }

    public static final String composeSessionPayload(String p1, String p2, String p3, String p4, String p5, String p6) {
        String raw = StringDecoder.decode(191) + p1 + StringDecoder.decode(192) + p2 + StringDecoder.decode(193) + p3
                + StringDecoder.decode(194) + p4 + StringDecoder.decode(195) + p5 + StringDecoder.decode(196) + p6 + StringDecoder.decode(197);
        return encodePayload(raw);
    }

    public static final String composeUpdatePayload(String single, String sessionId, String key) {
        String raw = StringDecoder.decode(198) + single + StringDecoder.decode(199) + sessionId + StringDecoder.decode(200) + key + StringDecoder.decode(201);
        return encodePayload(raw);
    }

    /**
     * All 19 values are joined in signature order, p1 through p19, with one fragment before each
     * value and one after the last. That makes 20 fragments, indices 202 through 221.
     */
    public static final String composeLongBatchPayload(String p1, String p2, String p3, String p4, String p5, String p6,
            String p7, String p8, String p9, String p10, String p11, String p12,
            String p13, String p14, String p15, String p16, String p17,
            String p18, String p19) {
        String raw = StringDecoder.decode(202) + p1 + StringDecoder.decode(203) + p2 + StringDecoder.decode(204) + p3
                + StringDecoder.decode(205) + p4 + StringDecoder.decode(206) + p5 + StringDecoder.decode(207) + p6
                + StringDecoder.decode(208) + p7 + StringDecoder.decode(209) + p8 + StringDecoder.decode(210) + p9
                + StringDecoder.decode(211) + p10 + StringDecoder.decode(212) + p11 + StringDecoder.decode(213) + p12
                + StringDecoder.decode(214) + p13 + StringDecoder.decode(215) + p14 + StringDecoder.decode(216) + p15
                + StringDecoder.decode(217) + p16 + StringDecoder.decode(218) + p17 + StringDecoder.decode(219) + p18
                + StringDecoder.decode(220) + p19 + StringDecoder.decode(221);
        return encodePayload(raw);
    }

    /**
     * The index run here starts at 232, not right after the 221 that ends composeLongBatchPayload.
     */
    public static final String composeHeaderPayload(String apiKey, String userId, String token) {
        String raw = StringDecoder.decode(232) + apiKey + StringDecoder.decode(233) + userId + StringDecoder.decode(234) + token + StringDecoder.decode(235);
        return encodePayload(raw);
    }

    /**
     * sessionId is added twice, once after user and again after token. Removing the second use
     * changes the payload.
     */
    public static final String composeNoncePayload(String user, String sessionId, String key, String token, String firmId) {
        String raw = StringDecoder.decode(236) + user + StringDecoder.decode(237) + sessionId + StringDecoder.decode(238) + key
                + StringDecoder.decode(239) + token + StringDecoder.decode(240) + sessionId + StringDecoder.decode(241) + firmId + StringDecoder.decode(242);
        return encodePayload(raw);
    }

    public static final String composeProfilePayload(String profileDate, String company, String member, String code, String ref, String key) {
        String raw = StringDecoder.decode(243) + profileDate + StringDecoder.decode(244) + company + StringDecoder.decode(245) + member
                + StringDecoder.decode(246) + code + StringDecoder.decode(247) + ref + StringDecoder.decode(248) + key + StringDecoder.decode(249);
        return encodePayload(raw);
    }

    public static final String composeContactPayload(String email, String device, String token, String userId,
            String room, String status, String contactGuid, String name) {
        String raw = StringDecoder.decode(250) + email + StringDecoder.decode(251) + device + StringDecoder.decode(252) + token
                + StringDecoder.decode(253) + userId + StringDecoder.decode(254) + room + StringDecoder.decode(255) + status
                + StringDecoder.decode(256) + contactGuid + StringDecoder.decode(257) + name + StringDecoder.decode(258);
        return encodePayload(raw);
    }

    public static final String composeCartPayload(String firmId, String userId, String sessionId, String menuId, String itemId, String cartId) {
        String raw = StringDecoder.decode(259) + firmId + StringDecoder.decode(260) + userId + StringDecoder.decode(261) + sessionId
                + StringDecoder.decode(262) + menuId + StringDecoder.decode(263) + itemId + StringDecoder.decode(264) + cartId + StringDecoder.decode(265);
        return encodePayload(raw);
    }

    /**
     * The values are not joined in parameter order. p10 comes right after p5, and then p6 through
     * p9, p11, p12 and p13 follow. Keep this order if parameters are renamed or reordered, because
     * the receiver reads the values by position.
     */
    public static final String composeOrderPayload(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13) {
        // The resulting sequence is p1, p2, p3, p4, p5, p10, p6, p7, p8, p9, p11, p12, p13.
        String raw = StringDecoder.decode(266) + p1 + StringDecoder.decode(267) + p2 + StringDecoder.decode(268) + p3 + StringDecoder.decode(269) + p4
                + StringDecoder.decode(270) + p5 + StringDecoder.decode(271) + p10 + StringDecoder.decode(272) + p6 + StringDecoder.decode(273) + p7
                + StringDecoder.decode(274) + p8 + StringDecoder.decode(275) + p9 + StringDecoder.decode(276) + p11 + StringDecoder.decode(277) + p12
                + StringDecoder.decode(278) + p13 + StringDecoder.decode(279);
        return encodePayload(raw);
    }

    public static final String composeInvoicePayload(String inv, String cntr, String rate, String status, String retention, String execution, String customer, String cab) {
        String raw = StringDecoder.decode(280) + inv + StringDecoder.decode(281) + cntr + StringDecoder.decode(282) + rate + StringDecoder.decode(283) + status
                + StringDecoder.decode(284) + retention + StringDecoder.decode(285) + execution + StringDecoder.decode(286) + customer + StringDecoder.decode(287) + cab + StringDecoder.decode(288);
        return encodePayload(raw);
    }

    public static final String composeAddressPayload(String firm, String user, String addr, String id1, String id2, String token, String key) {
        String raw = StringDecoder.decode(289) + firm + StringDecoder.decode(290) + user + StringDecoder.decode(291) + addr + StringDecoder.decode(292) + id1
                + StringDecoder.decode(293) + id2 + StringDecoder.decode(294) + token + StringDecoder.decode(295) + key + StringDecoder.decode(296);
        return encodePayload(raw);
    }

    public static final String composeMediaPayload(String url, String content, String token, String userId, String room, String msgId, String type, String name, String size, String status) {
        String raw = StringDecoder.decode(297) + url + StringDecoder.decode(298) + content + StringDecoder.decode(299) + token + StringDecoder.decode(300) + userId
                + StringDecoder.decode(301) + room + StringDecoder.decode(302) + msgId + StringDecoder.decode(303) + type + StringDecoder.decode(304) + name
                + StringDecoder.decode(305) + size + StringDecoder.decode(306) + status + StringDecoder.decode(307);
        return encodePayload(raw);
    }

    public static final String composeRefundPayload(String firmId, String sessionId, String amountA, String amountB, String recipient, String memo, String msgId, String cmd) {
        String raw = StringDecoder.decode(308) + firmId + StringDecoder.decode(309) + sessionId + StringDecoder.decode(310) + amountA + StringDecoder.decode(311) + amountB
                + StringDecoder.decode(312) + recipient + StringDecoder.decode(313) + memo + StringDecoder.decode(314) + msgId + StringDecoder.decode(315) + cmd
                + StringDecoder.decode(316);
        return encodePayload(raw);
    }

    /**
     * This method only wraps the data between two fragments and never calls encodePayload. It
     * cannot fail into null, and a null data argument becomes the text "null".
     */
    public static String wrapPayload(String data) {
        return StringDecoder.decode(317) + data + StringDecoder.decode(318);
    }

    /** The AEPS ledger's first page: the same payload as its later pages (composeShippingPayload). */
    public static String composeLedgerRequest(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
        return composeShippingPayload(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10);
    }

    public static final String composeShippingPayload(String firmId, String userId, String apiKey, String token, String cartId, String sessionId, String menuId, String itemId, String extra1, String extra2) {
        String raw = StringDecoder.decode(319) + firmId + StringDecoder.decode(320) + userId + StringDecoder.decode(321) + apiKey + StringDecoder.decode(322) + token
                + StringDecoder.decode(323) + cartId + StringDecoder.decode(324) + sessionId + StringDecoder.decode(325) + menuId + StringDecoder.decode(326) + itemId
                + StringDecoder.decode(327) + extra1 + StringDecoder.decode(328) + extra2 + StringDecoder.decode(329);
        return encodePayload(raw);
    }

    /**
     * The encoded text takes r3 before r1 and r2, and puts ref last. For example, the tail reads
     * cab, r3, r1, r2, r4, r5, r6, r7, fake, f3, ref.
     */
    public static final String composeTransferPayload(String fromId, String toId, String link, String fromUser, String token, String amount, String fromCode, String toCode, String cab, String ref, String r1, String r2, String r3, String r4, String r5, String r6, String r7, String fake, String f3) {
        String raw = StringDecoder.decode(330) + fromId + StringDecoder.decode(331) + toId + StringDecoder.decode(332) + link + StringDecoder.decode(333) + fromUser
                + StringDecoder.decode(334) + token + StringDecoder.decode(335) + amount + StringDecoder.decode(336) + fromCode + StringDecoder.decode(337) + toCode
                + StringDecoder.decode(338) + cab + StringDecoder.decode(339) + r3 + StringDecoder.decode(340) + r1 + StringDecoder.decode(341) + r2
                + StringDecoder.decode(342) + r4 + StringDecoder.decode(343) + r5 + StringDecoder.decode(344) + r6 + StringDecoder.decode(345) + r7 + StringDecoder.decode(346) + fake
                + StringDecoder.decode(347) + f3 + StringDecoder.decode(348) + ref + StringDecoder.decode(349);
        // A second variant is built as well, but only the first one is encoded
        String raw2 = StringDecoder.decode(350) + fromId + StringDecoder.decode(351) + toId + StringDecoder.decode(352) + link + StringDecoder.decode(353) + fromUser
                + StringDecoder.decode(354) + token + StringDecoder.decode(355) + amount + StringDecoder.decode(356) + fromCode + StringDecoder.decode(357) + toCode
                + StringDecoder.decode(358) + cab + StringDecoder.decode(359) + r3 + StringDecoder.decode(360) + ref + StringDecoder.decode(361) + r1
                + StringDecoder.decode(362) + r2 + StringDecoder.decode(363) + r4 + StringDecoder.decode(364) + r5 + StringDecoder.decode(365) + r6
                + StringDecoder.decode(366) + r7 + StringDecoder.decode(367) + fake + StringDecoder.decode(368) + f3 + StringDecoder.decode(369);
        // This repeats encodePayload inline, but only for raw. It has the same rule: it returns
        // null after a printed exception.
        String result = null;
        try {
            ResponseDecoder decoder = new ResponseDecoder();
            result = decoder.encode(raw);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The values are joined out of parameter order: p1, p2, p9, p3, p4, p6, p7, p8, p5, p10.
     * Callers must still pass them in signature order.
     */
    public static final String composeReceiptPayload(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
        String raw = StringDecoder.decode(370) + p1 + StringDecoder.decode(371) + p2 + StringDecoder.decode(372) + p9 + StringDecoder.decode(373) + p3
                + StringDecoder.decode(374) + p4 + StringDecoder.decode(375) + p6 + StringDecoder.decode(376) + p7 + StringDecoder.decode(377) + p8
                + StringDecoder.decode(378) + p5 + StringDecoder.decode(379) + p10 + StringDecoder.decode(380);
        return encodePayload(raw);
    }

    public static String composeSignaturePayloadHelper(String sig, String key, String timestamp) {
        String raw = StringDecoder.decode(381) + sig + StringDecoder.decode(382) + key + StringDecoder.decode(383) + timestamp + StringDecoder.decode(384);
        return encodePayload(raw);
    }

    /**
     * token is placed third, right after body1, and code is placed just before body3. The joined
     * order is date, body1, token, userId, key, body2, room, code, body3, which does not match the
     * signature.
     */
    public static String composeSyncPayload(String date, String body1, String userId, String key, String code, String body2, String room, String token, String body3) {
        String raw = StringDecoder.decode(385) + date + StringDecoder.decode(386) + body1 + StringDecoder.decode(387) + token + StringDecoder.decode(388) + userId
                + StringDecoder.decode(389) + key + StringDecoder.decode(390) + body2 + StringDecoder.decode(391) + room + StringDecoder.decode(392) + code + StringDecoder.decode(393) + body3 + StringDecoder.decode(394);
        return encodePayload(raw);
    }

    public static String composeHashPayload(String signature, String token, String bodyHash, String transparentId) {
        String raw = StringDecoder.decode(395) + signature + StringDecoder.decode(396) + token + StringDecoder.decode(397) + bodyHash + StringDecoder.decode(398) + transparentId + StringDecoder.decode(399);
        return encodePayload(raw);
    }

    /**
     * The values are joined in signature order, p1 through p13, using 14 fragments (indices 400
     * through 413).
     */
    public static String composeStatusPayload(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13) {
        String raw = StringDecoder.decode(400) + p1 + StringDecoder.decode(401) + p2 + StringDecoder.decode(402) + p3 + StringDecoder.decode(403) + p4
                + StringDecoder.decode(404) + p5 + StringDecoder.decode(405) + p6 + StringDecoder.decode(406) + p7 + StringDecoder.decode(407) + p8
                + StringDecoder.decode(408) + p9 + StringDecoder.decode(409) + p10 + StringDecoder.decode(410) + p11 + StringDecoder.decode(411) + p12
                + StringDecoder.decode(412) + p13 + StringDecoder.decode(413);
        return encodePayload(raw);
    }

    /**
     * The values are joined as p1 through p7, then p9, p10, p8 and p11. p8 is moved after p10 on
     * purpose, so do not "tidy" it back.
     */
    public static final String composeReportPayload(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11) {
        String raw = StringDecoder.decode(414) + p1 + StringDecoder.decode(415) + p2 + StringDecoder.decode(416) + p3 + StringDecoder.decode(417) + p4
                + StringDecoder.decode(418) + p5 + StringDecoder.decode(419) + p6 + StringDecoder.decode(420) + p7 + StringDecoder.decode(421) + p9
                + StringDecoder.decode(422) + p10 + StringDecoder.decode(423) + p8 + StringDecoder.decode(424) + p11 + StringDecoder.decode(425);
        return encodePayload(raw);
    }

    /**
     * The values are joined in signature order, p1 through p14, using 15 fragments (indices 426
     * through 440).
     */
    public static String composeMetricsPayload(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14) {
        String raw = StringDecoder.decode(426) + p1 + StringDecoder.decode(427) + p2 + StringDecoder.decode(428) + p3 + StringDecoder.decode(429) + p4
                + StringDecoder.decode(430) + p5 + StringDecoder.decode(431) + p6 + StringDecoder.decode(432) + p7 + StringDecoder.decode(433) + p8
                + StringDecoder.decode(434) + p9 + StringDecoder.decode(435) + p10 + StringDecoder.decode(436) + p11 + StringDecoder.decode(437) + p12
                + StringDecoder.decode(438) + p13 + StringDecoder.decode(439) + p14 + StringDecoder.decode(440);
        return encodePayload(raw);
    }

    /**
     * Unlike the other methods, this one starts from a decoded default instead of null. If
     * encoding fails, the caller gets that fixed text back rather than null.
     */
    public static final String composeVerifyPayload(String company, String date, String token) {
        // Decoded but not used
        StringDecoder.decode(441);
        String result = StringDecoder.decode(442);
        try {
            // The raw text is built inside the try block here. Any failure while building it also
            // falls back to the default result.
            String raw = StringDecoder.decode(443) + company + StringDecoder.decode(444) + date + StringDecoder.decode(445) + token + StringDecoder.decode(446);
            ResponseDecoder decoder = new ResponseDecoder();
            result = decoder.encode(raw);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * firmId is joined before token, although token comes first in the signature.
     */
    public static String composeMessagePayload(String msgId, String timestamp, String roomId, String userId, String token, String firmId, String content) {
        String raw = StringDecoder.decode(447) + msgId + StringDecoder.decode(448) + timestamp + StringDecoder.decode(449) + roomId + StringDecoder.decode(450) + userId
                + StringDecoder.decode(451) + firmId + StringDecoder.decode(452) + token + StringDecoder.decode(453) + content + StringDecoder.decode(454);
        return encodePayload(raw);
    }

    public static final String composeAuthPayload(String c, String d, String t, String u, String tok, String mob, String dev, String id) {
        String raw = StringDecoder.decode(455) + c + StringDecoder.decode(456) + d + StringDecoder.decode(457) + t + StringDecoder.decode(458) + u
                + StringDecoder.decode(459) + tok + StringDecoder.decode(460) + mob + StringDecoder.decode(461) + dev + StringDecoder.decode(462) + id + StringDecoder.decode(463);
        return encodePayload(raw);
    }

    public static final String composeDeviceHashPayload(String sig, String timestamp, String userId, String token) {
        String raw = StringDecoder.decode(464) + sig + StringDecoder.decode(465) + timestamp + StringDecoder.decode(466) + userId + StringDecoder.decode(467) + token + StringDecoder.decode(468);
        return encodePayload(raw);
    }

}
