/*
 * dhb/plugin/imagePicker: chooseImage({Quality, maxCount}, cb) lets the user pick up to maxCount images.
 * cb(status, images): status 200 with the list of the picked images as base64 strings.
 * The native side joins these lines without newlines: block comments only, every statement ends with ';'.
 */
dhb.define('dhb/plugin/imagePicker', function (exports) {
    var pending = null;

    exports.chooseImage = function (params, callback) {
        pending = callback || null;
        dhb.callPlugin('imagePicker', 'chooseImage', { method: 'getPicture', params: params || {} });
    };

    exports.notify = function (status, data) {
        var result = JSON.parse(decodeURIComponent(data));
        var images = [];
        try {
            images = JSON.parse(result.data);
        } catch (e) {
            images = [];
        }
        var callback = pending;
        pending = null;
        if (callback) {
            callback(Number(status), images);
        }
    };
});
