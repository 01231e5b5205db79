#!/usr/bin/env python3
# A stand-in replacement for the app's web API, run on this machine: it listens on
# 127.0.0.1 only and answers the calls the app makes (catalogue sync, book text, news,
# files), computing each answer from the request and the data files in data/ beside it.
# Python 3 standard library only. Start: python3 stubs/server/server.py [--port N]
"""Routes (the app's R.string.DOMAIN is http://127.0.0.1:<port>/):

POST api/books | api/collections | api/categories | api/persons | api/languages
     body {"projectKey": str, "lastUpdatedDate": seconds (0 = all),
           optional "categoriesIds" / "personsIds": [int]}
     -> JSON array of that project's records updated strictly after lastUpdatedDate
GET  api/content/<bookId>  -> {"indexes", "chapters", "subjects", "h4", "h5"}
GET  api/news/<seconds>    -> {"news": [...]} updated strictly after that time
GET  news/<id>             -> a small HTML page of one news item
GET  files/<path>          -> a file under data/files/
"""
import argparse
import calendar
import html
import json
import mimetypes
import os
import re
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
FILES = os.path.join(DATA, "files")
CONTENT = os.path.join(DATA, "content")
HOST_RE = re.compile(r"^([A-Za-z0-9.-]+|\[[0-9A-Fa-f:.]+\])(:\d{1,5})?$")


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def seconds(stamp):
    """'yyyy-MM-ddTHH:mm:ss' (UTC) in the data files -> epoch seconds."""
    return calendar.timegm(time.strptime(stamp, "%Y-%m-%dT%H:%M:%S"))


def sync_date(stamp):
    """The form the app's Gson date parser reads: yyyy-MM-dd'T'HH:mm:ss, UTC."""
    return time.strftime("%Y-%m-%dT%H:%M:%S", time.gmtime(seconds(stamp)))


def news_date(stamp):
    """The form the News model's Jackson format reads: yyyy-MM-dd HH:mm:ss, UTC."""
    return time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(seconds(stamp)))


# ----------------------------------------------------------------- sync calls (POST)

def project_records(kind, project):
    data = load(kind + ".json")
    return data[kind] if data.get("projectKey") == project else []


def book_json(book, base, _):
    bid = book["id"]
    persons = ([{"bookId": bid, "personId": p, "personType": 1} for p in book["authors"]]
               + [{"bookId": bid, "personId": p, "personType": 2} for p in book["translators"]])
    return {
        "id": bid,
        "name": book["name"],
        "isActive": book["active"],
        "languageKey": book["lang"],
        "brief": book["brief"],
        "hasTextContent": os.path.isfile(os.path.join(CONTENT, "%d.json" % bid)),
        "collectionId": book["collection"],
        "originalRelatedBookId": book["original"],
        "updatedDate": sync_date(book["updated"]),
        "contentUpdatedDate": sync_date(book["contentUpdated"]),
        "imageURL": base + "files/covers/" + book["cover"],
        "pdfURL": base + "files/pdf/" + book["pdf"] if book["pdf"] else "",
        "categories": [{"bookId": bid, "categoryId": c} for c in book["categories"]],
        "bookPersons": persons,
    }


def collection_json(col, base, _):
    return {"id": col["id"], "name": col["name"], "isActive": col["active"],
            "languageKey": col["lang"], "brief": col["brief"],
            "updatedDate": sync_date(col["updated"]),
            "imageURL": base + "files/covers/" + col["cover"]}


def category_json(cat, _, by_id):
    level, parent = 1, cat["parent"]
    while parent:                     # depth from the top: top level is 1
        level, parent = level + 1, by_id[parent]["parent"]
    return {"categoryId": cat["id"], "parentId": cat["parent"], "level": level,
            "priority": cat["priority"],
            "categoryLanguages": [{"categoryId": cat["id"], "lang": lang, "name": name}
                                  for lang, name in sorted(cat["names"].items())]}


def person_json(person, base, _):
    return {"personId": person["id"], "imgURL": base + "files/" + person["image"],
            "translations": [{"personId": person["id"], "name": name,
                              "brief": person["briefs"][lang], "lang": lang}
                             for lang, name in sorted(person["names"].items())]}


def language_json(lang, base, _):
    return {"id": lang["id"], "Name": lang["name"], "key": lang["key"],
            "writingDirection": lang["direction"]}


SYNC = {"books": book_json, "collections": collection_json, "categories": category_json,
        "persons": person_json, "languages": language_json}


def sync(kind, body, base):
    try:
        request = json.loads(body.decode("utf-8"))
    except (UnicodeDecodeError, ValueError):
        raise HttpError(400, "the body is not JSON")
    if not isinstance(request, dict):
        raise HttpError(400, "the body must be a JSON object")
    since = request.get("lastUpdatedDate")
    since = 0 if since is None else since
    if isinstance(since, bool) or not isinstance(since, (int, float)):
        raise HttpError(400, "lastUpdatedDate must be a number of seconds")
    wanted = {"categories": request.get("categoriesIds"),
              "persons": request.get("personsIds")}.get(kind)
    if wanted is not None and not (isinstance(wanted, list)
                                   and all(isinstance(i, int) for i in wanted)):
        raise HttpError(400, "categoriesIds / personsIds must be a list of ints")
    records = project_records(kind, request.get("projectKey"))
    by_id = {r["id"]: r for r in records}
    out = []
    for record in sorted(records, key=lambda r: r["id"]):
        if seconds(record["updated"]) <= since:
            continue
        if wanted is not None and record["id"] not in wanted:
            continue
        out.append(SYNC[kind](record, base, by_id))
    return out


# ----------------------------------------------------------------- book text (GET)

LEVELS = [  # (answer key, web-id key, parent key, children key in the data file)
    ("indexes", "iid", None, "chapters"),
    ("chapters", "cid", "index", "subjects"),
    ("subjects", "sid", "chapter", "h4"),
    ("h4", "h4id", "subject", "h5"),
    ("h5", "h5id", "header4", None),
]


def book_content(book_id):
    books = {b["id"]: b for b in load("books.json")["books"]}
    path = os.path.join(CONTENT, "%d.json" % book_id)
    if book_id not in books or not os.path.isfile(path):
        raise HttpError(404, "no text for book %d" % book_id)
    lang = books[book_id]["lang"]
    with open(path, encoding="utf-8") as f:
        tree = json.load(f)
    answer = {key: [] for key, _, _, _ in LEVELS}

    def walk(items, depth, parent_id):
        key, id_key, parent_key, kids_key = LEVELS[depth]
        for order, item in enumerate(items, 1):
            entry = {id_key: item["id"], "book": book_id, "lang": lang, "order": order,
                     "active": "1", "title": item["title"], "content": "\n".join(item["html"])}
            if parent_key:
                entry[parent_key] = parent_id
            answer[key].append(entry)
            if kids_key:
                walk(item.get(kids_key, []), depth + 1, item["id"])

    walk(tree.get("indexes") or [tree["index"]], 0, None)
    return answer


# ----------------------------------------------------------------- news (GET)

def news_json(item, base):
    return {"ID": item["id"], "feature": item["feature"], "lang": item["lang"],
            "title": item["title"], "body": item["body"], "short": item["short"],
            "adddate": news_date(item["added"]), "update": news_date(item["updated"]),
            "image": base + "files/" + item["image"], "active": item["active"],
            "place": item["place"]}


def news_since(since):
    items = sorted(load("news.json")["news"], key=lambda n: n["id"])
    return [n for n in items if seconds(n["updated"]) > since]


def news_page(news_id, base):
    item = next((n for n in load("news.json")["news"] if n["id"] == news_id), None)
    if item is None:
        raise HttpError(404, "no news item %d" % news_id)
    direction = "rtl" if item["lang"] == "ar" else "ltr"
    return ('<!DOCTYPE html>\n<html lang="%s" dir="%s"><head><meta charset="utf-8">'
            "<title>%s</title></head><body><h1>%s</h1><p><small>%s</small></p>"
            '<img src="%s" alt=""><p><b>%s</b></p>%s</body></html>\n'
            % (item["lang"], direction, html.escape(item["title"]), html.escape(item["title"]),
               news_date(item["added"]), base + "files/" + item["image"],
               html.escape(item["short"]), item["body"]))


# ----------------------------------------------------------------- files (GET)

def file_path(rel):
    rel = unquote(rel)
    if "\x00" in rel:
        raise HttpError(404, "no such file")
    full = os.path.realpath(os.path.join(FILES, rel))
    if not full.startswith(os.path.realpath(FILES) + os.sep) or not os.path.isfile(full):
        raise HttpError(404, "no such file")
    return full


# ----------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "LibraryApiStandIn/1"

    def base_url(self):
        host = self.headers.get("Host", "")
        if not HOST_RE.match(host):
            host = "127.0.0.1:%d" % self.server.server_address[1]
        return "http://%s/" % host

    def send(self, status, body, ctype, head_only=False):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if not head_only:
            self.wfile.write(body)

    def send_json(self, status, value, head_only=False):
        body = json.dumps(value, ensure_ascii=False).encode("utf-8")
        self.send(status, body, "application/json; charset=utf-8", head_only)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        try:
            length = int(self.headers.get("Content-Length") or 0)
        except ValueError:
            raise HttpError(400, "bad Content-Length")
        return self.rfile.read(length) if length > 0 else b""

    def handle_errors(self, action, head_only=False):
        try:
            action()
        except HttpError as e:
            self.send_json(e.status, {"error": str(e)}, head_only)
        except Exception as e:  # a data-file mistake: say so instead of hanging up
            self.log_error("internal error: %r", e)
            self.send_json(500, {"error": "internal error: %s" % e}, head_only)

    def do_POST(self):
        def action():
            body = self.read_body()
            path = urlsplit(self.path).path.strip("/")
            match = re.fullmatch(r"api/(books|collections|categories|persons|languages)", path)
            if not match:
                raise HttpError(404, "no such call")
            self.send_json(200, sync(match.group(1), body, self.base_url()))
        self.handle_errors(action)

    def do_GET(self, head_only=False):
        def action():
            path = urlsplit(self.path).path.lstrip("/")
            m = re.fullmatch(r"api/content/(\d+)/?", path)
            if m:
                return self.send_json(200, book_content(int(m.group(1))), head_only)
            m = re.fullmatch(r"api/news/(-?\d+)/?", path)
            if m:
                base = self.base_url()
                news = [news_json(n, base) for n in news_since(int(m.group(1)))]
                return self.send_json(200, {"news": news}, head_only)
            m = re.fullmatch(r"news/(\d+)/?", path)
            if m:
                page = news_page(int(m.group(1)), self.base_url()).encode("utf-8")
                return self.send(200, page, "text/html; charset=utf-8", head_only)
            if path.startswith("files/"):
                full = file_path(path[len("files/"):])
                with open(full, "rb") as f:
                    data = f.read()
                ctype = mimetypes.guess_type(full)[0] or "application/octet-stream"
                return self.send(200, data, ctype, head_only)
            raise HttpError(404, "no such call")
        self.handle_errors(action, head_only)

    def do_HEAD(self):
        self.do_GET(head_only=True)


def check_data():
    """Stops the start on a data mistake that the app would trip on later."""
    def need(ok, message):
        if not ok:
            sys.exit("data error: " + message)
    books = load("books.json")["books"]
    collections = {c["id"] for c in load("collections.json")["collections"]}
    categories = {c["id"]: c for c in load("categories.json")["categories"]}
    persons = {p["id"] for p in load("persons.json")["persons"]}
    for cat in categories.values():
        need(cat["parent"] == 0 or cat["parent"] in categories, "category %d: parent" % cat["id"])
    stamps = [(kind, r.get("id"), r.get("updated")) for kind in
              ("books", "collections", "categories", "persons", "languages")
              for r in load(kind + ".json")[kind]]
    stamps += [("news", n.get("id"), n.get(k)) for n in load("news.json")["news"]
               for k in ("added", "updated")]
    for kind, rid, stamp in stamps:
        try:
            seconds(stamp)
        except (TypeError, ValueError):
            need(False, "%s %s: dates must be yyyy-MM-ddTHH:mm:ss (UTC)" % (kind, rid))
    seen = {}
    for book in books:
        bid = book["id"]
        need(book["categories"] and book["authors"], "book %d: empty links" % bid)
        need(set(book["categories"]) <= set(categories), "book %d: unknown category" % bid)
        need(set(book["authors"] + book["translators"]) <= persons, "book %d: unknown person" % bid)
        need(book["collection"] in collections | {None}, "book %d: unknown collection" % bid)
        if book["pdf"]:
            need(os.path.isfile(os.path.join(FILES, "pdf", book["pdf"])), "book %d: no pdf" % bid)
        if os.path.isfile(os.path.join(CONTENT, "%d.json" % bid)):
            for key, id_key, _, _ in LEVELS:   # web ids are unique per type across books
                for item in book_content(bid)[key]:
                    owner = seen.setdefault((key, item[id_key]), bid)
                    need(owner == bid, "%s %d is in books %d and %d" % (key, item[id_key], owner, bid))


def main():
    parser = argparse.ArgumentParser(description="Stand-in web API for the app (127.0.0.1 only).")
    parser.add_argument("--port", type=int, default=8765)
    args = parser.parse_args()
    check_data()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("serving on http://127.0.0.1:%d/ from %s" % (server.server_address[1], DATA), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
