/*
 * dhb/plugin/file: download({path, head}, cb) and upload({path, filePath, head, body, custom: {fieldName}}, cb).
 * cb(error, response): response is the saved path (download) or the reply text (upload).
 * Native answers with handle.notify(handle.statu.completion | handle.statu.error, data).
 * The native side joins these lines without newlines: block comments only, every statement ends with ';'.
 */
dhb.define('dhb/plugin/file', function (exports) {
    var callbacks = {};
    var nextId = 1;

    function parse(data) {
        var text = data;
        try {
            text = decodeURIComponent(data);
        } catch (e) {
            text = data;
        }
        try {
            return JSON.parse(text);
        } catch (e) {
            return { response: text };
        }
    }

    function call(method, options, callback) {
        var request = {};
        var key;
        for (key in options) {
            if (options.hasOwnProperty(key)) {
                request[key] = options[key];
            }
        }
        request.callbackId = 'file' + (nextId++);
        if (callback) {
            callbacks[request.callbackId] = callback;
        }
        dhb.callPlugin('file', method, request);
    }

    exports.statu = { completion: 'completion', error: 'error' };

    exports.download = function (options, callback) {
        call('download', options, callback);
    };

    exports.upload = function (options, callback) {
        call('upload', options, callback);
    };

    exports.notify = function (status, data) {
        var result = parse(data);
        var id = result.request ? result.request.callbackId : null;
        var callback = callbacks[id];
        delete callbacks[id];
        if (callback) {
            if (status === exports.statu.completion) {
                callback(null, result.response);
            } else {
                callback(result.response || 'error', null);
            }
        }
    };
});
