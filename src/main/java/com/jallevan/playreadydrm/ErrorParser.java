/*
 * Maps numeric playback and DRM error codes, and exceptions carrying such codes, to Polish message
 * strings. parse first compares the code's upper 16 bits with the custom mask from
 * InsysLicenseAcquisitionPlugin. On a mismatch, the whole 32-bit value goes through a large lookup
 * that also covers android.media.MediaPlayer error constants. On a match, only the low 16 bits go
 * through a smaller lookup of license-server codes. parseException logs an exception, pulls a
 * hexadecimal code out of the text of exceptions whose string form contains "DrmException: ", and
 * hands it to parse. Both methods are static and keep no state, so they may be called in any
 * order.
 */
package com.jallevan.playreadydrm;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Holds only static methods and declares no constructor, so Java supplies a public no-argument
 * one; an instance carries no fields and offers nothing beyond calling the methods on the class.
 */
public final class ErrorParser {

    /**
     * Returns a message for one int code; the result depends only on errorCode and the mask read
     * from InsysLicenseAcquisitionPlugin. Texts in the first switch carry their own number in
     * parentheses, fixed per label and not computed from the input. Texts in the second switch are
     * either fixed or print the low 16 bits with %d. Each switch has a default, so an unlisted
     * code yields a default message instead of falling through with nothing assigned.
     */
    public static String parse(int errorCode) {
        // Both switches assign this on every branch, defaults included, so it is definitely
        // assigned at the return; a new case that breaks without assigning it would not compile.
        String codeString;
        // Codes whose upper bits match the custom mask carry a license server code in the lower 16 bits
        if ((~0xFFFF & errorCode) != InsysLicenseAcquisitionPlugin.CustomErrorMask.intValue()) {
            // Keyed on the whole 32-bit value. Java rejects duplicate constant labels at compile
            // time, so each value here maps to exactly one text, though different values often
            // share one: -2147401724 and -2147024809 both give "Wystąpił błąd (-217)". Any value
            // not listed goes to the default.
            switch (errorCode) {
                // These first two labels give the same text as the default branch. The labels that
                // follow, up to -2147400683, each give "Wystąpił błąd" with a number that is not
                // derived from the code by any formula here. For example, -2147401711 gives (-243)
                // and the next label, -2147401696, gives (-246). A new code therefore needs its
                // own label.
                case -2147401727:
                    codeString = "Nieznany błąd (-123)";
                    break;
                case -2147401726:
                    codeString = "Nieznany błąd (-123)";
                    break;
                case -2147401725:
                    codeString = "Wystąpił błąd (-230)";
                    break;
                case -2147401724:
                    codeString = "Wystąpił błąd (-217)";
                    break;
                case -2147401723:
                    codeString = "Wystąpił błąd (-231)";
                    break;
                case -2147401722:
                    codeString = "Wystąpił błąd (-232)";
                    break;
                case -2147401721:
                    codeString = "Wystąpił błąd (-233)";
                    break;
                case -2147401720:
                    codeString = "Wystąpił błąd (-234)";
                    break;
                case -2147401719:
                    codeString = "Wystąpił błąd (-235)";
                    break;
                case -2147401718:
                    codeString = "Wystąpił błąd (-236)";
                    break;
                case -2147401717:
                    codeString = "Wystąpił błąd (-237)";
                    break;
                case -2147401716:
                    codeString = "Wystąpił błąd (-238)";
                    break;
                case -2147401715:
                    codeString = "Wystąpił błąd (-239)";
                    break;
                case -2147401714:
                    codeString = "Wystąpił błąd (-240)";
                    break;
                case -2147401713:
                    codeString = "Wystąpił błąd (-241)";
                    break;
                case -2147401712:
                    codeString = "Wystąpił błąd (-242)";
                    break;
                case -2147401711:
                    codeString = "Wystąpił błąd (-243)";
                    break;
                case -2147401696:
                    codeString = "Wystąpił błąd (-246)";
                    break;
                case -2147401695:
                    codeString = "Wystąpił błąd (-247)";
                    break;
                case -2147401694:
                    codeString = "Wystąpił błąd (-248)";
                    break;
                case -2147401693:
                    codeString = "Wystąpił błąd (-249)";
                    break;
                case -2147401692:
                    codeString = "Wystąpił błąd (-250)";
                    break;
                case -2147401691:
                    codeString = "Wystąpił błąd (-251)";
                    break;
                case -2147401690:
                    codeString = "Wystąpił błąd (-252)";
                    break;
                case -2147401689:
                    codeString = "Wystąpił błąd (-253)";
                    break;
                case -2147401688:
                    codeString = "Wystąpił błąd (-254)";
                    break;
                case -2147401687:
                    codeString = "Wystąpił błąd (-255)";
                    break;
                case -2147401686:
                    codeString = "Wystąpił błąd (-256)";
                    break;
                case -2147401685:
                    codeString = "Wystąpił błąd (-257)";
                    break;
                case -2147401684:
                    codeString = "Wystąpił błąd (-258)";
                    break;
                case -2147401683:
                    codeString = "Wystąpił błąd (-259)";
                    break;
                case -2147401682:
                    codeString = "Wystąpił błąd (-260)";
                    break;
                case -2147401681:
                    codeString = "Wystąpił błąd (-261)";
                    break;
                case -2147401680:
                    codeString = "Wystąpił błąd (-262)";
                    break;
                case -2147401679:
                    codeString = "Wystąpił błąd (-263)";
                    break;
                case -2147401678:
                    codeString = "Wystąpił błąd (-264)";
                    break;
                case -2147401677:
                    codeString = "Wystąpił błąd (-265)";
                    break;
                case -2147401676:
                    codeString = "Wystąpił błąd (-266)";
                    break;
                case -2147401675:
                    codeString = "Wystąpił błąd (-267)";
                    break;
                case -2147401674:
                    codeString = "Wystąpił błąd (-268)";
                    break;
                case -2147401673:
                    codeString = "Wystąpił błąd (-269)";
                    break;
                case -2147401672:
                    codeString = "Wystąpił błąd (-270)";
                    break;
                case -2147401671:
                    codeString = "Wystąpił błąd (-271)";
                    break;
                case -2147401664:
                    codeString = "Wystąpił błąd (-272)";
                    break;
                case -2147401663:
                    codeString = "Wystąpił błąd (-273)";
                    break;
                case -2147401662:
                    codeString = "Wystąpił błąd (-274)";
                    break;
                case -2147401661:
                    codeString = "Wystąpił błąd (-275)";
                    break;
                case -2147401660:
                    codeString = "Wystąpił błąd (-276)";
                    break;
                case -2147401659:
                    codeString = "Wystąpił błąd (-277)";
                    break;
                case -2147401658:
                    codeString = "Wystąpił błąd (-278)";
                    break;
                case -2147401657:
                    codeString = "Wystąpił błąd (-279)";
                    break;
                case -2147401631:
                    codeString = "Wystąpił błąd (-280)";
                    break;
                case -2147401630:
                    codeString = "Wystąpił błąd (-281)";
                    break;
                case -2147401629:
                    codeString = "Wystąpił błąd (-282)";
                    break;
                case -2147401628:
                    codeString = "Wystąpił błąd (-283)";
                    break;
                case -2147401627:
                    codeString = "Wystąpił błąd (-284)";
                    break;
                case -2147401626:
                    codeString = "Wystąpił błąd (-285)";
                    break;
                case -2147401625:
                    codeString = "Wystąpił błąd (-286)";
                    break;
                case -2147401536:
                    codeString = "Wystąpił błąd (-287)";
                    break;
                case -2147401535:
                    codeString = "Wystąpił błąd (-288)";
                    break;
                case -2147401392:
                    codeString = "Wystąpił błąd (-289)";
                    break;
                case -2147401391:
                    codeString = "Wystąpił błąd (-290)";
                    break;
                case -2147401390:
                    codeString = "Wystąpił błąd (-291)";
                    break;
                case -2147401389:
                    codeString = "Wystąpił błąd (-292)";
                    break;
                // From here the texts move into the 700s and 800s. The run starting at -2147400703
                // drops back to (-293) before continuing at (-700). Each label is matched on its
                // own value, so the order of the text numbers has no bearing on which label
                // matches.
                case -2147401376:
                    codeString = "Wystąpił błąd (-713)";
                    break;
                case -2147401375:
                    codeString = "Wystąpił błąd (-714)";
                    break;
                case -2147401343:
                    codeString = "Wystąpił błąd (-715)";
                    break;
                case -2147401342:
                    codeString = "Wystąpił błąd (-716)";
                    break;
                case -2147401341:
                    codeString = "Wystąpił błąd (-717)";
                    break;
                case -2147401340:
                    codeString = "Wystąpił błąd (-718)";
                    break;
                case -2147401339:
                    codeString = "Wystąpił błąd (-719)";
                    break;
                case -2147401338:
                    codeString = "Wystąpił błąd (-720)";
                    break;
                case -2147401337:
                    codeString = "Wystąpił błąd (-721)";
                    break;
                case -2147401336:
                    codeString = "Wystąpił błąd (-722)";
                    break;
                case -2147401335:
                    codeString = "Wystąpił błąd (-723)";
                    break;
                case -2147401334:
                    codeString = "Wystąpił błąd (-724)";
                    break;
                case -2147401333:
                    codeString = "Wystąpił błąd (-725)";
                    break;
                case -2147401332:
                    codeString = "Wystąpił błąd (-726)";
                    break;
                case -2147401331:
                    codeString = "Wystąpił błąd (-727)";
                    break;
                case -2147401330:
                    codeString = "Wystąpił błąd (-728)";
                    break;
                case -2147401329:
                    codeString = "Wystąpił błąd (-729)";
                    break;
                case -2147401328:
                    codeString = "Wystąpił błąd (-730)";
                    break;
                case -2147401327:
                    codeString = "Wystąpił błąd (-731)";
                    break;
                case -2147401326:
                    codeString = "Wystąpił błąd (-732)";
                    break;
                case -2147401325:
                    codeString = "Wystąpił błąd (-733)";
                    break;
                case -2147401324:
                    codeString = "Wystąpił błąd (-734)";
                    break;
                case -2147401323:
                    codeString = "Wystąpił błąd (-735)";
                    break;
                case -2147401322:
                    codeString = "Wystąpił błąd (-736)";
                    break;
                case -2147401321:
                    codeString = "Wystąpił błąd (-737)";
                    break;
                case -2147401320:
                    codeString = "Wystąpił błąd (-738)";
                    break;
                case -2147401319:
                    codeString = "Wystąpił błąd (-739)";
                    break;
                case -2147401318:
                    codeString = "Wystąpił błąd (-740)";
                    break;
                case -2147401317:
                    codeString = "Wystąpił błąd (-741)";
                    break;
                case -2147401316:
                    codeString = "Wystąpił błąd (-742)";
                    break;
                case -2147401315:
                    codeString = "Wystąpił błąd (-743)";
                    break;
                case -2147401314:
                    codeString = "Wystąpił błąd (-744)";
                    break;
                case -2147401313:
                    codeString = "Wystąpił błąd (-745)";
                    break;
                case -2147401312:
                    codeString = "Wystąpił błąd (-746)";
                    break;
                case -2147401311:
                    codeString = "Wystąpił błąd (-747)";
                    break;
                case -2147401310:
                    codeString = "Wystąpił błąd (-748)";
                    break;
                case -2147401309:
                    codeString = "Wystąpił błąd (-749)";
                    break;
                case -2147401308:
                    codeString = "Wystąpił błąd (-750)";
                    break;
                case -2147401307:
                    codeString = "Wystąpił błąd (-751)";
                    break;
                case -2147401306:
                    codeString = "Wystąpił błąd (-752)";
                    break;
                case -2147401305:
                    codeString = "Wystąpił błąd (-753)";
                    break;
                case -2147401304:
                    codeString = "Wystąpił błąd (-754)";
                    break;
                case -2147401303:
                    codeString = "Wystąpił błąd (-755)";
                    break;
                case -2147401302:
                    codeString = "Wystąpił błąd (-756)";
                    break;
                case -2147401301:
                    codeString = "Wystąpił błąd (-757)";
                    break;
                case -2147401300:
                    codeString = "Wystąpił błąd (-758)";
                    break;
                case -2147401299:
                    codeString = "Wystąpił błąd (-759)";
                    break;
                case -2147401298:
                    codeString = "Wystąpił błąd (-760)";
                    break;
                case -2147401297:
                    codeString = "Wystąpił błąd (-761)";
                    break;
                case -2147401295:
                    codeString = "Wystąpił błąd (-777)";
                    break;
                case -2147401294:
                    codeString = "Wystąpił błąd (-778)";
                    break;
                case -2147401293:
                    codeString = "Wystąpił błąd (-779)";
                    break;
                case -2147401292:
                    codeString = "Wystąpił błąd (-780)";
                    break;
                case -2147401291:
                    codeString = "Wystąpił błąd (-781)";
                    break;
                case -2147401290:
                    codeString = "Wystąpił błąd (-782)";
                    break;
                case -2147401289:
                    codeString = "Wystąpił błąd (-783)";
                    break;
                case -2147401288:
                    codeString = "Wystąpił błąd (-784)";
                    break;
                case -2147401287:
                    codeString = "Wystąpił błąd (-785)";
                    break;
                case -2147401286:
                    codeString = "Wystąpił błąd (-786)";
                    break;
                case -2147401285:
                    codeString = "Wystąpił błąd (-787)";
                    break;
                case -2147401284:
                    codeString = "Wystąpił błąd (-788)";
                    break;
                case -2147401283:
                    codeString = "Wystąpił błąd (-789)";
                    break;
                case -2147401282:
                    codeString = "Wystąpił błąd (-790)";
                    break;
                case -2147401281:
                    codeString = "Wystąpił błąd (-791)";
                    break;
                case -2147401280:
                    codeString = "Wystąpił błąd (-793)";
                    break;
                // Labels in this area are not contiguous. A code lying between two listed values,
                // such as -2147401265 between -2147401280 and -2147401264, matches nothing and
                // takes the default.
                case -2147401264:
                    codeString = "Wystąpił błąd (-794)";
                    break;
                case -2147401231:
                    codeString = "Wystąpił błąd (-795)";
                    break;
                case -2147401230:
                    codeString = "Wystąpił błąd (-796)";
                    break;
                case -2147401229:
                    codeString = "Wystąpił błąd (-797)";
                    break;
                case -2147401228:
                    codeString = "Wystąpił błąd (-798)";
                    break;
                case -2147401227:
                    codeString = "Wystąpił błąd (-799)";
                    break;
                case -2147401226:
                    codeString = "Wystąpił błąd (-800)";
                    break;
                case -2147401225:
                    codeString = "Wystąpił błąd (-801)";
                    break;
                case -2147401224:
                    codeString = "Wystąpił błąd (-802)";
                    break;
                case -2147401223:
                    codeString = "Wystąpił błąd (-803)";
                    break;
                case -2147401222:
                    codeString = "Wystąpił błąd (-804)";
                    break;
                case -2147401221:
                    codeString = "Wystąpił błąd (-805)";
                    break;
                case -2147401220:
                    codeString = "Wystąpił błąd (-806)";
                    break;
                case -2147401184:
                    codeString = "Wystąpił błąd (-807)";
                    break;
                case -2147401181:
                    codeString = "Wystąpił błąd (-808)";
                    break;
                case -2147401177:
                    codeString = "Wystąpił błąd (-809)";
                    break;
                case -2147401176:
                    codeString = "Wystąpił błąd (-810)";
                    break;
                case -2147401175:
                    codeString = "Wystąpił błąd (-811)";
                    break;
                case -2147401174:
                    codeString = "Wystąpił błąd (-812)";
                    break;
                case -2147401173:
                    codeString = "Wystąpił błąd (-813)";
                    break;
                case -2147401172:
                    codeString = "Wystąpił błąd (-814)";
                    break;
                case -2147401171:
                    codeString = "Wystąpił błąd (-815)";
                    break;
                case -2147401170:
                    codeString = "Wystąpił błąd (-816)";
                    break;
                case -2147401169:
                    codeString = "Wystąpił błąd (-817)";
                    break;
                case -2147401168:
                    codeString = "Wystąpił błąd (-818)";
                    break;
                case -2147401167:
                    codeString = "Wystąpił błąd (-819)";
                    break;
                case -2147401166:
                    codeString = "Wystąpił błąd (-820)";
                    break;
                case -2147401165:
                    codeString = "Wystąpił błąd (-821)";
                    break;
                case -2147401164:
                    codeString = "Wystąpił błąd (-822)";
                    break;
                case -2147401163:
                    codeString = "Wystąpił błąd (-823)";
                    break;
                case -2147401136:
                    codeString = "Wystąpił błąd (-824)";
                    break;
                // This run fills (-762) to (-776), numbers that sit between texts used by labels
                // listed earlier; the labels need not be sorted by the numbers in their texts.
                case -2147400960:
                    codeString = "Wystąpił błąd (-762)";
                    break;
                case -2147400959:
                    codeString = "Wystąpił błąd (-763)";
                    break;
                case -2147400956:
                    codeString = "Wystąpił błąd (-764)";
                    break;
                case -2147400954:
                    codeString = "Wystąpił błąd (-765)";
                    break;
                case -2147400952:
                    codeString = "Wystąpił błąd (-766)";
                    break;
                case -2147400951:
                    codeString = "Wystąpił błąd (-767)";
                    break;
                case -2147400950:
                    codeString = "Wystąpił błąd (-768)";
                    break;
                case -2147400949:
                    codeString = "Wystąpił błąd (-769)";
                    break;
                case -2147400948:
                    codeString = "Wystąpił błąd (-770)";
                    break;
                case -2147400947:
                    codeString = "Wystąpił błąd (-771)";
                    break;
                case -2147400946:
                    codeString = "Wystąpił błąd (-772)";
                    break;
                case -2147400945:
                    codeString = "Wystąpił błąd (-773)";
                    break;
                case -2147400944:
                    codeString = "Wystąpił błąd (-774)";
                    break;
                case -2147400943:
                    codeString = "Wystąpił błąd (-775)";
                    break;
                case -2147400942:
                    codeString = "Wystąpił błąd (-776)";
                    break;
                case -2147400703:
                    codeString = "Wystąpił błąd (-293)";
                    break;
                case -2147400701:
                    codeString = "Wystąpił błąd (-295)";
                    break;
                case -2147400700:
                    codeString = "Wystąpił błąd (-296)";
                    break;
                case -2147400699:
                    codeString = "Wystąpił błąd (-297)";
                    break;
                case -2147400698:
                    codeString = "Wystąpił błąd (-298)";
                    break;
                case -2147400697:
                    codeString = "Wystąpił błąd (-299)";
                    break;
                case -2147400695:
                    codeString = "Wystąpił błąd (-700)";
                    break;
                case -2147400694:
                    codeString = "Wystąpił błąd (-701)";
                    break;
                case -2147400693:
                    codeString = "Wystąpił błąd (-702)";
                    break;
                case -2147400692:
                    codeString = "Wystąpił błąd (-703)";
                    break;
                case -2147400691:
                    codeString = "Wystąpił błąd (-704)";
                    break;
                case -2147400690:
                    codeString = "Wystąpił błąd (-705)";
                    break;
                case -2147400689:
                    codeString = "Wystąpił błąd (-706)";
                    break;
                case -2147400688:
                    codeString = "Wystąpił błąd (-707)";
                    break;
                case -2147400687:
                    codeString = "Wystąpił błąd (-708)";
                    break;
                case -2147400686:
                    codeString = "Wystąpił błąd (-709)";
                    break;
                case -2147400685:
                    codeString = "Wystąpił błąd (-710)";
                    break;
                case -2147400684:
                    codeString = "Wystąpił błąd (-711)";
                    break;
                case -2147400683:
                    codeString = "Wystąpił błąd (-712)";
                    break;
                // Fourteen labels in this switch give "Błąd licencji (-208)", spread from here
                // down to -2146813690. Changing that text means changing each of them.
                case -2147216891:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147172343:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147172341:
                    codeString = "Wystąpił błąd (-225)";
                    break;
                case -2147172333:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147172327:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147172314:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147172311:
                    codeString = "Wystąpił błąd (-222)";
                    break;
                case -2147172269:
                    codeString = "Wystąpił błąd (-227)";
                    break;
                case -2147172251:
                    codeString = "Wystąpił błąd (-211)";
                    break;
                case -2147172246:
                    codeString = "Wystąpił błąd (-216)";
                    break;
                case -2147172234:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147172231:
                    codeString = "Wystąpił błąd (-218)";
                    break;
                case -2147172230:
                    codeString = "Wystąpił błąd (-219)";
                    break;
                case -2147172229:
                    codeString = "Wystąpił błąd (-223)";
                    break;
                case -2147172227:
                    codeString = "Wystąpił błąd (-210)";
                    break;
                case -2147172222:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147172220:
                    codeString = "Wystąpił błąd (-245)";
                    break;
                case -2147171065:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147171063:
                    codeString = "Wystąpił błąd (-220)";
                    break;
                // This is the only label giving "Błąd serwera licencji (-212)". Codes whose upper
                // bits match the mask never reach this switch, whatever their low bits.
                case -2147170816:
                    codeString = "Błąd serwera licencji (-212)";
                    break;
                case -2147170811:
                    codeString = "Wystąpił błąd (-209)";
                    break;
                case -2147170810:
                    codeString = "Wystąpił błąd (-214)";
                    break;
                case -2147170560:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2147169535:
                    codeString = "Błąd przetwarzania video (-124)";
                    break;
                case -2147169279:
                    codeString = "Wystąpił błąd (-224)";
                    break;
                case -2147024809:
                    codeString = "Wystąpił błąd (-217)";
                    break;
                case -2147024637:
                    codeString = "Wystąpił błąd (-226)";
                    break;
                // "Błąd połączenia z internetem. (-500)" is shared by this label,
                // MediaPlayer.MEDIA_ERROR_IO, -101 and 10001, so those four labels give identical
                // output.
                case -2146828287:
                    codeString = "Błąd połączenia z internetem. (-500)";
                    break;
                case -2146828286:
                    codeString = "Wystąpił błąd (-202)";
                    break;
                case -2146828285:
                    codeString = "Wystąpił błąd (-202)";
                    break;
                // This label and -2146815999 both give the (-121) text, which reports a wrong
                // license server address or license key.
                case -2146824191:
                    codeString = "Niewłaściwy adres serwera licencji lub niewłaściwy klucz licencji (-121)";
                    break;
                case -2146824190:
                    codeString = "Błąd serwera (-203)";
                    break;
                case -2146824189:
                    codeString = "Wystąpił błąd (-204)";
                    break;
                case -2146816000:
                    codeString = "Nie udało się pobrać licencji (-205)";
                    break;
                case -2146815999:
                    codeString = "Niewłaściwy adres serwera licencji lub niewłaściwy klucz licencji (-121)";
                    break;
                case -2146815998:
                    codeString = "Serwer licencji nieosiągalny (-206)";
                    break;
                case -2146815997:
                    codeString = "Wystąpił błąd (-207)";
                    break;
                case -2146813695:
                    codeString = "Urządzenie nie wspiera wymaganego schematu DRM (-301)";
                    break;
                case -2146813694:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2146813693:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2146813692:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2146813691:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2146813690:
                    codeString = "Błąd licencji (-208)";
                    break;
                case -2146766591:
                    codeString = "Wystąpił błąd (-228)";
                    break;
                case -2146766590:
                    codeString = "Wystąpił błąd (-229)";
                    break;
                // -2005 shows its own value in its text. -2004 shows (-147), the same text as
                // MediaPlayer.MEDIA_ERROR_MALFORMED.
                case -2005:
                    codeString = "Błąd dekodowania materiału video (-2005)";
                    break;
                case -2004:
                    codeString = "Błąd kodeka (-147)";
                    break;
                // This label, Integer.MIN_VALUE, shows the same text as the default branch, so
                // removing it would change nothing visible.
                case MediaPlayer.MEDIA_ERROR_SYSTEM:
                    codeString = "Nieznany błąd (-123)";
                    break;
                // This label and MEDIA_ERROR_SYSTEM sit outside the ascending order of the labels
                // around them. A switch matches by value and every branch before the default ends
                // in break, so placement has no effect on the result.
                case -2147467259:
                    codeString = "Wystąpił błąd (-221)";
                    break;
                // The MediaPlayer constants are compile-time static final ints, which is what lets
                // them stand as case labels. A literal with the same value as one of them would be
                // rejected as a duplicate label.
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    codeString = "Wystąpił błąd (-1010)";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    codeString = "Błąd kodeka (-147)";
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    codeString = "Błąd połączenia z internetem. (-500)";
                    break;
                // -1002 and -101 are plain literals placed among the MediaPlayer constants; -1002
                // gives the invalid-video-URL text (-122).
                case -1002:
                    codeString = "Niewłaściwy adres url materiału video (-122)";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    codeString = "Brak odpowiedzi ze strony serwera (-110)";
                    break;
                case -101:
                    codeString = "Błąd połączenia z internetem. (-500)";
                    break;
                // Like MEDIA_ERROR_SYSTEM, this label gives the same text as the default branch.
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    codeString = "Nieznany błąd (-123)";
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    codeString = "Błąd serwera video (-100)";
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    codeString = "Wystąpił błąd (-200)";
                    break;
                // 10001 is positive, so its upper bits are zero, and it reaches this switch only
                // while the mask differs from 0. It is unrelated to the 10101–10106 labels of the
                // second switch, which match low 16 bits of masked codes.
                case 10001:
                    codeString = "Błąd połączenia z internetem. (-500)";
                    break;
                // "Nieznany błąd (-123)" is the same string parseException returns when it finds
                // no code. An unlisted code and an unreadable exception therefore give one
                // identical result.
                default:
                    codeString = "Nieznany błąd (-123)";
            }
        } else {
            // ANDing with 0xFFFF yields 0 to 65535, never negative, so %d below prints a
            // non-negative number. For example, a code whose upper 16 bits match the mask and
            // whose low 16 bits are 10104 gives 10104 here and returns "Brak uprawnień do
            // materiału." (no rights to the content).
            switch (errorCode & 0xFFFF) {
                // Fifteen labels in four groups (1001–1002, 2001–2003, 2010–2012, and 3001–3006
                // plus 3010) all build the same "Błąd techniczny serwera licencji" text with the
                // low 16 bits appended. For example, 3004 yields "Błąd techniczny serwera
                // licencji: 3004.". The groups differ only in layout.
                case 1001:
                case 1002:
                    // String.format without a Locale argument formats %d with the default locale,
                    // which decides the digits printed.
                    codeString = String.format("Błąd techniczny serwera licencji: %d.", errorCode & 0xFFFF);
                    break;

                case 2001:
                case 2002:
                case 2003:
                    codeString = String.format("Błąd techniczny serwera licencji: %d.", errorCode & 0xFFFF);
                    break;

                case 2010:
                case 2011:
                case 2012:
                    codeString = String.format("Błąd techniczny serwera licencji: %d.", errorCode & 0xFFFF);
                    break;

                case 3001:
                case 3002:
                case 3003:
                case 3004:
                case 3005:
                case 3006:
                case 3010:
                    codeString = String.format("Błąd techniczny serwera licencji: %d.", errorCode & 0xFFFF);
                    break;

                // 10101 and 10102 give the not-logged-in-or-session-expired text, as do 0x4970 and
                // 0x4971 further down.
                case 10101:
                    codeString = "Użytkownik nie jest zalogowany lub sesja wygasła.";
                    break;

                case 10102:
                    codeString = "Użytkownik nie jest zalogowany lub sesja wygasła.";
                    break;

                // 10103 is the only code giving "Brak klucza w bazie danych." (no key in the
                // database).
                case 10103:
                    codeString = "Brak klucza w bazie danych.";
                    break;

                case 10104:
                    codeString = "Brak uprawnień do materiału.";
                    break;

                // 10105 is the only code giving the text that the content is unavailable for the
                // viewer's location.
                case 10105:
                    codeString = "Dostęp do materiału nie jest możliwy dla twojej lokalizacji.";
                    break;

                case 10106:
                    codeString = "Przekroczono dostępną liczbę urządzeń, na których można oglądać materiał.";
                    break;

                // The hexadecimal labels are 18800 to 18803 in decimal, and they repeat texts from
                // the 10101–10106 group. 0x4970 and 0x4971 match 10101 and 10102, 0x4972 matches
                // 10104, and 0x4973 matches 10106.
                case 0x4970:
                    codeString = "Użytkownik nie jest zalogowany lub sesja wygasła.";
                    break;

                case 0x4971:
                    codeString = "Użytkownik nie jest zalogowany lub sesja wygasła.";
                    break;

                case 0x4972:
                    codeString = "Brak uprawnień do materiału.";
                    break;

                case 0x4973:
                    codeString = "Przekroczono dostępną liczbę urządzeń, na których można oglądać materiał.";
                    break;

                // Any other low value, zero included, is printed in "Nieoczekiwany wewnętrzny kod
                // błędu" (unexpected internal error code); low bits 42 give "Nieoczekiwany
                // wewnętrzny kod błędu: 42.". Unlike the first switch's default, this one keeps
                // the number.
                default:
                    codeString = String.format("Nieoczekiwany wewnętrzny kod błędu: %d.", errorCode & 0xFFFF);
            }
        }
        // Every path assigns a string literal or a String.format result, so the returned text is
        // never null.
        return codeString;
    }

    /**
     * e must be non-null, since its toString is called before any check. Only exceptions whose
     * string form contains "DrmException: " are searched for a code. All others, and DRM ones
     * without a readable code, get the unknown-error text.
     */
    public static String parseException(Exception e) {
        // For exceptions that do not override it, Throwable.toString gives the class name, then ":
        // " and the message when the message is non-null. An exception with a null message yields
        // just the class name, which lacks ": " and so takes the else branch.
        String msg = e.toString();
        // Logged at error level under tag "ERRORPARSER" before the test, so every exception passed
        // in reaches the log, including those that end up with the unknown text.
        Log.e("ERRORPARSER", msg);
        // The test is on text, not on type. A class whose name ends in DrmException matches when
        // it has a message, and a subclass with another name does not unless its message contains
        // the marker. Any exception whose message happens to contain the marker matches as well.
        if (msg.contains("DrmException: ")) {
            // The code is the run of hex digits after the first "0x"; text after it is ignored. The
            // value is parsed as a long so that codes above 0x7FFFFFFF fit, and intValue keeps the
            // low 32 bits. For example, "0x80004005" parses to 2147500037, and intValue turns that
            // into -2147467259, which matches a case in parse. The custom-mask test in parse then
            // sees the truncated value. A message without such a code gets the text below.
            try {
                // Hex letters right after the digits are absorbed into the code. "code 0x1f4,
                // retry" gives "1f4", which is 500, but "0xbadword" gives "bad", which is 2989,
                // because b, a and d are hex digits and the cut falls at w. The split is
                // case-sensitive, so "0X1F4" finds no code.
                Long errCode = Long.parseLong(msg.split("0x")[1].split("[^0-9a-fA-F]")[0], 16);
                // parseLong returns a primitive that is boxed into errCode, so errCode cannot be
                // null when it is unboxed here; parseLong either produces a value or throws.
                return ErrorParser.parse(errCode.intValue());
            } catch (RuntimeException noCode) {
                // This is the same text as parse's default, so a DRM message without a usable code
                // looks like an unlisted code in the result.
                return "Nieznany błąd (-123)";
            }
        } else {
            // Exceptions without the marker skip parse and get the unknown text directly; any code
            // in their message is never read.
            return "Nieznany błąd (-123)";
        }
    }
}
